/*
 * Maps every item, null included, to a null result.
 */
package com.dorbetia.app.ui.home

private object NullItemKeyLambda : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
