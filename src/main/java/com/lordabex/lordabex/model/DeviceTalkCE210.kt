/*
 * Adapts the shared device talk for the CE210 by overriding the palette and image-parameter
 * requests, converting app values to the device's own scales before posting them.
 */
package com.lordabex.lordabex.model

import com.lordabex.lordabex.DeviceService
import com.lordabex.lordabex.SetImageParam
import com.lordabex.lordabex.SetPseudoColorParam
import io.ktor.client.statement.HttpResponse

class DeviceTalkCE210 : DeviceTalkImpl() {
    override suspend fun setPseudoColor(param: Any?): HttpResponse {
        // Any non-PseudoColor argument, including null, throws ClassCastException here.
        param as PseudoColor
        // Device palette codes; palettes the CE210 lacks fall back to 1
        val pseudoColor = when (param) {
            PseudoColor.WhiteHeat -> 1
            PseudoColor.Fusion -> 1
            PseudoColor.BlackHeat -> 2
            PseudoColor.RedHeat -> 15
            PseudoColor.Bird -> 1
            PseudoColor.Sky -> 1
            PseudoColor.IronRed -> 14
            PseudoColor.GreenHeat -> 16
        }
        return post(
            "setPseudoColor", SetPseudoColorParam(pseudoColor)
        )
    }

    override suspend fun setImageParam(param: Any?): HttpResponse {
        param as SetImageParam
        // App levels are multiplied by 20, so level 3 becomes 60, and sharpness is always sent as
        // 50.
        return post("setIRImageParam", mapOf(
            "brightness" to param.brightness * 20,
            "contrast" to param.contrast * 20,
            "sharpness" to 50
        ))
    }
}

/**
 * Works only while the service's current talk is a CE210; otherwise the cast throws.
 */
fun DeviceService.ce210(): DeviceTalkCE210 = getTalk() as DeviceTalkCE210
