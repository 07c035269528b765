/*
 * Serializable holder of a single integer id.
 */
package com.lordabex.lordabex

import kotlinx.serialization.Serializable

@Serializable
data class GetImageParams (
    val id: Int
)
