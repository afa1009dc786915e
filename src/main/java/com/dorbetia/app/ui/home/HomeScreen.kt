package com.dorbetia.app.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dorbetia.app.R
import com.dorbetia.app.domain.Txn
import com.dorbetia.app.domain.TxnKind
import com.dorbetia.app.ui.LocalApp
import com.dorbetia.app.ui.components.AppCard
import com.dorbetia.app.ui.components.DeltaChip
import com.dorbetia.app.ui.components.SectionTitle
import com.dorbetia.app.ui.i18n.AppFormatters

/** 首页：标题与分享、提醒、本月收支、预算进度、本月流水。 */
@Composable
fun HomeScreen(onOpenTxn: (Long) -> Unit, modifier: Modifier = Modifier) {
    val app = LocalApp.current
    val vm: HomeViewModel = viewModel(factory = HomeViewModel.factory(app))
    val uiState = vm.ui.collectAsState()
    val dismissed by vm.dismissed.collectAsState()
    val context = LocalContext.current
    val header = remember(vm, uiState, context) { HomeScreenHeaderItem(vm, uiState, context) }
    val summary = remember(uiState) { SummaryItem(uiState) }
    val budgets = remember(uiState) { BudgetProgressContent(uiState) }
    val alerts = FinanceAlerts.build(uiState.value, dismissed)
    val txns = uiState.value.txns

    LazyColumn(
        modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        item { with(header) { header() } }
        items(
            alerts.size,
            key = ItemKeyAt({ (it as FinanceAlerts.Item).key }, alerts),
            contentType = ItemContentTypeAt(NullItemContentType, alerts),
        ) { BannerItemContent(alerts, vm).invoke(this, it) }
        item { with(summary) { invoke() } }
        item { Column { with(budgets) { invoke() } } }
        item { SectionTitle(stringResource(R.string.month_txns)) }
        items(
            txns.size,
            key = ItemKeyAt({ (it as Txn).id }, txns),
            contentType = ItemContentTypeAt(NullItemContentType, txns),
        ) { TxnItemContent(txns, onOpenTxn).invoke(this, it) }
    }
}

/** One month figure with its change against last month ([delta] is last month's figure). */
@Composable
fun MiniStat(label: String, cents: Long, kind: TxnKind, delta: Long, modifier: Modifier = Modifier) {
    AppCard(modifier) {
        Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        Text(AppFormatters.formatYuan(cents), style = MaterialTheme.typography.titleLarge)
        // More income is good, more expense is not.
        DeltaChip(cents, delta, higherIsBetter = kind == TxnKind.INCOME)
    }
}
