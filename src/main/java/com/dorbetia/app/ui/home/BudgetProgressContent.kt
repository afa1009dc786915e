/*
 * Draws the home budget section in a column: a title, then a BudgetBar for each budget status read
 * from the HomeUi state.
 */
package com.dorbetia.app.ui.home

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import com.dorbetia.app.R
import com.dorbetia.app.ui.components.BudgetBar
import com.dorbetia.app.ui.components.SectionTitle

/** 首页预算进度：最多显示前 4 项 */
internal class BudgetProgressContent(
    private val uiState: State<HomeUi>,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        SectionTitle(title = stringResource(R.string.budget_progress))
        // take(4) keeps at most four bars; an empty list shows only the title.
        uiState.value.budgetStatuses.take(4).forEach { BudgetBar(it) }
    }
}
