/*
 * Builds the home list's header item from the view model and HomeUi state. It shows the app name
 * and tagline, then a month switcher that writes the chosen month back to the view model. Two
 * buttons hand the current summary and slices to MonthShare as an image or a PDF.
 */
package com.dorbetia.app.ui.home

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dorbetia.app.R
import com.dorbetia.app.ui.components.MonthSwitcher
import com.dorbetia.app.ui.share.MonthShare

// region 标题/提示/月份/分享按钮

internal class HomeScreenHeaderItem internal constructor(
    private val vm: HomeViewModel,
    private val uiState: State<HomeUi>,
    private val context: Context,
) {
    @Composable
    fun LazyItemScope.header() {
        Text(
            stringResource(R.string.app_name),
            style = MaterialTheme.typography.headlineMedium,
        )
        Text(
            stringResource(R.string.home_tagline),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
        // A pick only sets vm.month. The shown month comes from uiState, so it changes only when
        // that state does.
        MonthSwitcher(uiState.value.month) { vm.month.value = it }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // These click lambdas read uiState.value when tapped, so each export uses the summary
            // and slices current at that moment, not at composition.
            TextButton(onClick = { MonthShare.shareImage(context, uiState.value.summary, uiState.value.slices) }) {
                Text(stringResource(R.string.share_month_report))
            }
            TextButton(onClick = { MonthShare.sharePdf(context, uiState.value.summary, uiState.value.slices) }) {
                Text(stringResource(R.string.export_pdf))
            }
        }
    }
}
// endregion
