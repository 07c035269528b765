/*
 * Serializable record describing one downloadable app build for a particular platform and product.
 */
package com.lordabex.lordabex.model

import kotlinx.serialization.Serializable

@Serializable
data class AppVersion(
    val version: String,
    val description: String,
    val platform: Platform,
    val product: ProductType,
    val size: Long,
    val url: String
)
