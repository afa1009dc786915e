/*
 * Maps a lazy-list index to the key computed from that index's item.
 */
package com.dorbetia.app.ui.txn

internal class TxnItemsKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
