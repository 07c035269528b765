/*
 * Converts a count of seconds, truncated to Int, into hour, minute and second parts or strings by
 * calling the Int versions.
 */
package org.bratetor.common.util

/**
 * 秒转时分秒
 */
fun Number.secondsToHHMMSS(): Triple<Int, Int, Int> {
    return secondsToHHMMSS(this.toInt())
}

/**
 * 秒转字符串 hh:mm:ss
 */
fun Number.toHHMMSS(sep: String = ":") = toHHMMSS(this.toInt(), sep)

/**
 * 秒转字符串 mm:ss
 */
fun Number.toMMSS(sep: String = ":") = toMMSS(this.toInt(), sep)
