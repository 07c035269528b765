package com.lordabex.lordabex.android

/**
 * Maps an item index to its caller-supplied content type.
 */
class FileListContentTypeFun(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    /**
     * The list is read at call time, so indices must stay within its current size.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
