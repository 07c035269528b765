/*
 * Names the two platforms, which kotlinx serialization writes as their constant names.
 */
package com.lordabex.lordabex.model

import kotlinx.serialization.Serializable

@Serializable
enum class Platform {
    Android,
    iOS
}
