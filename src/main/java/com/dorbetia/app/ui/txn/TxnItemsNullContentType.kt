package com.dorbetia.app.ui.txn

/**
 * Returns null for every item, so all items share one content type.
 */
internal class TxnItemsNullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
