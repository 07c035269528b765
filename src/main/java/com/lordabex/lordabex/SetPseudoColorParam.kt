/*
 * Serializable payload carrying a mode; enable defaults to true and is encoded even when left
 * unset.
 */
package com.lordabex.lordabex

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class SetPseudoColorParam (
    val mode:Int,
    @EncodeDefault val enable:Boolean = true
)
