/*
 * Maps an index to a key by applying key to that element of items.
 */
package com.dorbetia.app.ui.home

internal class ItemKeyAt(
    val key: (Any) -> Any,
    val items: List<Any>
) : (Int) -> Any
{
    override fun invoke(index: Int): Any = key(items[index])
}
