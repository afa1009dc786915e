/*
 * Composable header for one day of a transaction list, showing the date and, to its right, the
 * day's net of non-transfer amounts plus a separate transfer total. It is a function object, so it
 * can be passed straight as lazy item content, and invoke ignores the LazyItemScope it receives.
 * Both totals are recomputed from list on every composition, and each amount appears only when it
 * has something to show.
 */
package com.dorbetia.app.ui.txn

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.dorbetia.app.R
import com.dorbetia.app.domain.Txn
import com.dorbetia.app.domain.TxnKind
import com.dorbetia.app.ui.components.MoneyText
import com.dorbetia.app.ui.i18n.AppFormatters
import com.dorbetia.app.ui.theme.transfer

import java.time.LocalDate

internal class DayHeaderItem(
    private val list: List<Txn>,
    private val day: LocalDate,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // Net amount covers expenses and income only; transfers are summed separately.
        val expenseIncomeList = list.filter { it.kind != TxnKind.TRANSFER }
        // Adds signedCents as stored, so each entry's sign decides the net; for example, -500 and
        // +1200 give 700.
        val incomeDelta = expenseIncomeList.sumOf { it.signedCents }
        // Sums amountCents of transfers only; transfers of 3000 and 2000 give 5000.
        val transferTotal = list.filter { it.kind == TxnKind.TRANSFER }.sumOf { it.amountCents }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp, bottom = 4.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) lets the date take the free width, pushing the amounts to the right end.
            Text(
                AppFormatters.monthDayWeek(day),
                modifier = Modifier.weight(1f),
                fontWeight = FontWeight.Medium,
            )
            // A day with only transfers shows no net at all, rather than zero.
            if (expenseIncomeList.isNotEmpty()) {
                MoneyText(incomeDelta)
            }
            if (transferTotal > 0L) {
                // Adds the gap only when a net amount sits before the transfer label.
                if (expenseIncomeList.isNotEmpty()) Spacer(Modifier.width(8.dp))
                Text(
                    stringResource(R.string.day_transfer_sum, AppFormatters.formatYuan(transferTotal)),
                    color = transfer,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        }
    }
}
