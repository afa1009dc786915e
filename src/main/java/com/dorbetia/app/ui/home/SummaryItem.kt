/*
 * Renders the home summary. Two equal-width MiniStat tiles show the month's expense and income,
 * and a balance card below them shows the amount, a DeltaChip against the prev balance and, when
 * present, a transfer note. Every figure comes from uiState.value and is in cents, so the item
 * recomposes whenever HomeUi changes.
 */
package com.dorbetia.app.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dorbetia.app.R
import com.dorbetia.app.domain.TxnKind
import com.dorbetia.app.ui.components.AppCard
import com.dorbetia.app.ui.components.DeltaChip
import com.dorbetia.app.ui.components.MoneyText
import com.dorbetia.app.ui.i18n.AppFormatters

internal class SummaryItem internal constructor(
    private val uiState: State<HomeUi>,
) {
    @Composable
    fun LazyItemScope.invoke() {
        // 月支出 / 月收入，下方为结余卡片
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // delta receives the raw prev total for the same kind, not a computed difference.
            // weight(1f) on both tiles splits the row width evenly.
            MiniStat(
                label = stringResource(R.string.month_expense),
                cents = uiState.value.summary.expenseCents,
                kind = TxnKind.EXPENSE,
                delta = uiState.value.prev.expenseCents,
                modifier = Modifier.weight(1f),
            )
            MiniStat(
                label = stringResource(R.string.month_income),
                cents = uiState.value.summary.incomeCents,
                kind = TxnKind.INCOME,
                delta = uiState.value.prev.incomeCents,
                modifier = Modifier.weight(1f),
            )
        }
        Spacer(Modifier.height(10.dp))
        AppCard {
            Text(
                stringResource(R.string.balance),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Spacer(Modifier.height(4.dp))
            MoneyText(uiState.value.summary.balanceCents, large = true)
            // The current and prev balance go in as two separate values, and DeltaChip compares
            // them itself.
            DeltaChip(
                uiState.value.summary.balanceCents,
                uiState.value.prev.balanceCents,
            )
            // The note and its spacer appear only for a positive transfer total; zero or a
            // negative value hides both. formatYuan receives the amount in cents.
            if (uiState.value.summary.transferCents > 0) {
                Spacer(Modifier.height(6.dp))
                Text(
                    text = stringResource(
                        R.string.month_transfer_note,
                        AppFormatters.formatYuan(uiState.value.summary.transferCents),
                    ),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}
