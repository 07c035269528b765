/*
 * Serializable record of a device's firmware, hardware, SDK and UI version strings; sdk and ui
 * default to empty and are still encoded.
 */
package com.lordabex.lordabex.model

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable

@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class DeviceSystemVersion(
    val firmware: String,
    val hardware: String,
    @EncodeDefault
    val sdk: String = "",
    @EncodeDefault
    val ui: String = ""
)
