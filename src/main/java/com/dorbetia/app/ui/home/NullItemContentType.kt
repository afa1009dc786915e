/*
 * Gives null for any item, whatever its value or type.
 */
package com.dorbetia.app.ui.home

internal object NullItemContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
