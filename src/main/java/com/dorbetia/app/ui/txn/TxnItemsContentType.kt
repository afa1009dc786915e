/*
 * Maps a lazy-list index to contentType applied to the item at that index.
 */
package com.dorbetia.app.ui.txn

internal class TxnItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
