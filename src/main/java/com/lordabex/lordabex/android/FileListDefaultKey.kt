package com.lordabex.lordabex.android

/**
 * Default content type for list items: every item gets null.
 */
object FileListDefaultKey : (Any?) -> Any? {
    /**
     * Ignores its argument, so every item shares one null content type.
     */
    override fun invoke(item: Any?): Any? = null
}
