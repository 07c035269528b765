package com.lordabex.lordabex.util

/**
 * Android side of the expect declaration; milliseconds since the Unix epoch.
 */
actual inline fun currentTimeMillis() = System.currentTimeMillis()
