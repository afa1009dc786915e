/*
 * Indexed lazy-list item content that looks up the transaction at index, wraps it in an AppCard
 * that opens it on click, and fills the card with TxnCardContent.
 */
package com.dorbetia.app.ui.txn

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.dorbetia.app.domain.Txn
import com.dorbetia.app.ui.components.AppCard

internal class TxnItemContent(
    private val items: List<Txn>,
    private val onOpenTxn: (Long) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items, or the lookup throws.
        val txn = items[index]
        val onCard = remember(onOpenTxn, txn) { OpenTxnFromCard(onOpenTxn, txn) }
        // The card and its inner row both call onOpenTxn with the same id.
        AppCard(onClick = onCard) { TxnCardContent(txn, onOpenTxn)(this) }
    }
}
