/*
 * Serializable payload carrying a factor; enable defaults to true and is encoded even when left
 * unset.
 */
package com.lordabex.lordabex

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class SetZoomParam (
    val factor:Int,
    @EncodeDefault val enable:Boolean = true
)
