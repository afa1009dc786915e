/*
 * Maps an index to a content type by applying contentType to items at it.
 */
package com.dorbetia.app.ui.home

internal class ItemContentTypeAt(
    val contentType: (Any?) -> Any?,
    val items: List<Any?>
) : (Int) -> Any?
{
    override fun invoke(index: Int): Any? = contentType(items[index])
}
