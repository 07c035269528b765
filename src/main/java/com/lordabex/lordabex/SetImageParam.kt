/*
 * Request body carrying three integer image settings, serializable to JSON.
 */
package com.lordabex.lordabex

import kotlinx.serialization.Serializable

@Serializable
data class SetImageParam(val brightness: Int, val contrast: Int, val sharpness: Int)
