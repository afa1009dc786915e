package com.dorbetia.app.ui.mine

// Maps a list index to the content type of the item at that index.
internal class ItemContentTypeAt(private val contentType: Function1<Any?, Any?>, private val items: List<Any?>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
    // Throws if index is outside items; a null content type is allowed.
    return contentType.invoke(items.get(index))
    }
}
