/*
 * Draws the transaction at an index as a card holding a row; tapping either one passes that
 * transaction's id to onOpenTxn.
 */
package com.dorbetia.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.dorbetia.app.domain.Txn
import com.dorbetia.app.ui.components.AppCard
import com.dorbetia.app.ui.components.TxnRow

internal class TxnItemContent(
    private val items: List<Txn>,
    private val onOpenTxn: (Long) -> Unit,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within items, or the lookup throws.
        val txn = items[index]
        AppCard(onClick = { onOpenTxn(txn.id) }) {
            TxnRow(txn = txn, onClick = { onOpenTxn(txn.id) })
        }
    }
}
