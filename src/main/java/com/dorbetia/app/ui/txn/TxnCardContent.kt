/*
 * Renders one transaction as a TxnRow inside a card's column, wiring the row's click to onOpenTxn
 * through OpenTxnFromRow.
 */
package com.dorbetia.app.ui.txn

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.dorbetia.app.domain.Txn
import com.dorbetia.app.ui.components.TxnRow

internal class TxnCardContent(
    private val txn: Txn,
    private val onOpenTxn: (Long) -> Unit,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        // Keyed on onOpenTxn and txn, so recomposition reuses the same callback object until
        // either changes.
        val onRow = remember(onOpenTxn, txn) { OpenTxnFromRow(onOpenTxn, txn) }
        TxnRow(txn, onClick = onRow)
    }
}
