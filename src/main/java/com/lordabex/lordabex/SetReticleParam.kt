/*
 * Serializable payload of an enable flag, type and color, all required when decoding.
 */
package com.lordabex.lordabex

import kotlinx.serialization.Serializable

@Serializable
data class SetReticleParam (
    val enable:Boolean,
    val type:Int,
    val color:Int
)
