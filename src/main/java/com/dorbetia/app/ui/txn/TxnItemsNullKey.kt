package com.dorbetia.app.ui.txn

import kotlin.jvm.internal.Lambda

/**
 * Returns null for every item, so no item gets an explicit key.
 */
internal class TxnItemsNullKey : Lambda<Any?>(1), (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
