/*
 * State for the budget screen, plus the row composable that shows one budget. The selected month
 * drives everything. flatMapLatest switches to the repository's status flow for a new month and
 * drops the previous one, and combine adds the expense categories that are not archived. stateIn
 * with Eagerly starts collecting when the view model is created, so ui already holds data when the
 * screen subscribes. save parses the typed amount and passes it to the repository inside the view
 * model's scope.
 */
package com.dorbetia.app.ui.budget

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.dorbetia.app.DorbeTiaApp
import com.dorbetia.app.R
import com.dorbetia.app.data.BudgetStatus
import com.dorbetia.app.domain.Category
import com.dorbetia.app.domain.Money
import com.dorbetia.app.domain.TxnKind
import com.dorbetia.app.ui.i18n.AppFormatters
import com.dorbetia.app.ui.i18n.displayName
import com.dorbetia.app.ui.theme.InkMuted
import com.dorbetia.app.ui.theme.expenseColor
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import java.time.YearMonth

/**
 * The defaults form the empty first value that stateIn exposes until the repository flows emit.
 */
data class BudgetUi(
    val month: YearMonth = YearMonth.now(),
    val statuses: List<BudgetStatus> = emptyList(),
    val expenseCats: List<Category> = emptyList(),
)

@OptIn(ExperimentalCoroutinesApi::class)
class BudgetViewModel(app: DorbeTiaApp) : ViewModel() {
    private val repo = app.repository
    /**
     * The screen changes month by writing a new YearMonth here, which restarts the flow chain
     * below.
     */
    val month = MutableStateFlow(YearMonth.now())
    val ui: StateFlow<BudgetUi> = month.flatMapLatest { m ->
        combine(repo.budgetStatuses(m), repo.categories) { statuses, cats ->
            BudgetUi(m, statuses, cats.filter { it.kind == TxnKind.EXPENSE && !it.archived })
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, BudgetUi())

    /** Blank or zero removes the budget of [categoryId] (null = total); text that is no amount changes nothing. */
    fun save(categoryId: Long?, amountText: String) {
        // Blank text maps to 0 before parsing, because parseYuan would return null for it. For
        // example, "" gives 0, "1,200" gives 120000, and "abc" returns before anything is
        // launched.
        val cents = if (amountText.isBlank()) 0L else Money.parseYuan(amountText) ?: return
        viewModelScope.launch { repo.saveBudget(categoryId, cents) }
    }

    companion object {
        /**
         * The application object is passed in through a factory, because ViewModelProvider cannot
         * construct a view model that takes arguments on its own.
         */
        fun factory(app: DorbeTiaApp): ViewModelProvider.Factory = viewModelFactory { initializer { BudgetViewModel(app) } }
    }
}

/** Spent, then remaining or over, then a bar. */
@Composable
fun BudgetStatusRow(status: BudgetStatus, onClick: (() -> Unit)? = null) {
    // Positive while under budget. For example, a budget of 50000 with 62000 spent gives -12000,
    // which the over text shows as 12000 cents.
    val left = status.budget.amountCents - status.spentCents
    // Clickable only when onClick is given. The padding comes after clickable, so the padded area
    // is part of the touch target.
    Column(Modifier.fillMaxWidth().then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier).padding(vertical = 6.dp)) {
        // No name line is shown when category is null, which is the case BudgetBar labels as the
        // total budget.
        status.category?.let { CategoryName(it) }
        Row {
            Text(
                "${AppFormatters.formatYuan(status.spentCents)} / ${AppFormatters.formatYuan(status.budget.amountCents)}",
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.bodyMedium,
            )
            Text(
                if (left >= 0) stringResource(R.string.budget_remaining, AppFormatters.formatYuan(left))
                else stringResource(R.string.budget_over, AppFormatters.formatYuan(-left)),
                color = if (left >= 0) InkMuted else expenseColor,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // ratio is clamped to 0..1 for the bar, so overspending shows a full bar and the colour
        // marks the overrun.
        LinearProgressIndicator(
            progress = { status.ratio.coerceIn(0f, 1f) },
            modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
            color = if (status.over) expenseColor else MaterialTheme.colorScheme.primary,
        )
    }
}

@Composable
fun CategoryName(c: Category) {
    Text("${c.emoji} ${c.displayName()}")
}
