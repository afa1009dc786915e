/*
 * Applies key to the element of items at the given index.
 */
package com.dorbetia.app.ui.home

private class ItemKeyLambda2(
    val key: (Any) -> Any,
    val items: List<Any>
) : (Int) -> Any
{
    override fun invoke(index: Int): Any = key(items[index])
}
