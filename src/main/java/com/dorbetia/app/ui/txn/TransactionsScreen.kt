/*
 * Transactions tab showing the selected month in a lazy list. It has a title, a month switcher
 * that writes the chosen month into the view model, and an empty-month message. Each day gets a
 * header followed by its rows. Grouping keeps the order in which txns arrives, so the order of
 * days and of rows follows the view model's list.
 */
package com.dorbetia.app.ui.txn

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dorbetia.app.R
import com.dorbetia.app.data.toLocalDate
import com.dorbetia.app.domain.Txn
import com.dorbetia.app.ui.LocalApp
import com.dorbetia.app.ui.components.MonthSwitcher
import com.dorbetia.app.ui.theme.InkMuted

/** 流水：所选月份的交易按日分组，新的在前。 */
@Composable
fun TransactionsScreen(onOpenTxn: (Long) -> Unit, modifier: Modifier = Modifier) {
    val app = LocalApp.current
    val vm: TxnViewModel = viewModel(factory = TxnViewModel.factory(app))
    val month by vm.month.collectAsState()
    val txns by vm.txns.collectAsState()
    // groupBy returns a LinkedHashMap, so days appear in the order of their first transaction in
    // txns. The grouping is recomputed on every recomposition.
    val days = txns.groupBy { it.occurredAt.toLocalDate() }

    LazyColumn(
        modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        item { Text(stringResource(R.string.txns_title), style = MaterialTheme.typography.headlineMedium) }
        // Writing month.value in the view model is what changes the txns shown.
        item { MonthSwitcher(month) { vm.month.value = it } }
        if (txns.isEmpty()) item { Text(stringResource(R.string.empty_month_txns), color = InkMuted) }
        for ((day, list) in days) {
            // LazyColumn throws on duplicate keys; the day- string prefix keeps header keys apart
            // from row keys.
            item(key = "day-$day") { DayHeaderItem(list, day).invoke(this) }
            // Rows are addressed by index into this day's list. The key and content-type objects
            // both receive the same list.
            items(
                list.size,
                key = TxnItemsKey({ (it as Txn).id }, list),
                contentType = TxnItemsContentType(TxnItemsNullContentType(), list),
            ) { TxnItemContent(list, onOpenTxn).invoke(this, it) }
        }
    }
}
