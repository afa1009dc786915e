/*
 * Applies contentType to the element of items at the given index.
 */
package com.dorbetia.app.ui.home

private class ItemContentTypeLambda2(
    val contentType: (Any?) -> Any?,
    val items: List<Any?>
) : (Int) -> Any?
{
    override fun invoke(index: Int): Any? = contentType(items[index])
}
