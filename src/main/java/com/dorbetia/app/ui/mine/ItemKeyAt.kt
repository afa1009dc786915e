package com.dorbetia.app.ui.mine

// Maps a list index to the key of the item at that index.
internal class ItemKeyAt(private val key: Function1<Any?, Any>, private val items: List<Any?>) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
    // Throws if index is outside items; key must return a non-null value.
    return key.invoke(items.get(index))
    }
}
