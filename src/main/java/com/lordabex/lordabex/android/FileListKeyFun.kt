package com.lordabex.lordabex.android

/**
 * Maps an item index to its caller-supplied stable key.
 */
class FileListKeyFun(private val key: (Any) -> Any?, private val items: List<Any>) :
    (Int) -> Any? {
    /**
     * The index must lie within items; otherwise the lookup throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
