package com.dorbetia.app.ui.mine

// Default content type: every item reports the same (null) type.
internal object NullItemContentType : Function1<Any?, Any?> {
    /**
     * The item is ignored, so all items share one content type.
     */
    override fun invoke(item: Any?): Any? {
    return null
    }
}
