/*
 * Card click callback that passes the captured transaction's id to onOpenTxn.
 */
package com.dorbetia.app.ui.txn

import com.dorbetia.app.domain.Txn

internal class OpenTxnFromCard(
    private val onOpenTxn: (Long) -> Unit,
    private val txn: Txn,
) : () -> Unit {
    override fun invoke() = onOpenTxn(txn.id)
}
