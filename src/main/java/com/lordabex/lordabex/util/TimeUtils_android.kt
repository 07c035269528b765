package com.lordabex.lordabex.util

/**
 * Milliseconds since the Unix epoch.
 */
inline fun currentTimeMillis() = System.currentTimeMillis()
