/*
 * Sends device commands as HTTP POSTs through the shared current Http client, to paths appended to
 * the device service's API base URL. Setters forward or reshape their argument into a request
 * body. Simple getters read the reply body as an Int. The info and version getters decode only the
 * JSON "data" field and return null when it is missing or any step throws.
 */
package com.lordabex.lordabex.model

import com.lordabex.lordabex.DeviceService
import com.lordabex.lordabex.Http
import com.lordabex.lordabex.SetImageParam
import com.lordabex.lordabex.SetPseudoColorParam
import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.jsonObject

open class DeviceTalkImpl : IDeviceTalk {
    /**
     * The URL is the base plus "/" plus the path, so a base ending in "/api" with "getZoom" gives
     * "/api/getZoom".
     */
    suspend fun post(path: String, param: Any? = null): HttpResponse {
        return Http.current.post(DeviceService.getApiUrl() + "/$path", param)
    }

    override suspend fun getImageParam(param: Any?): HttpResponse {
        return post("getImageParam", param)
    }

    override suspend fun setImageParam(param: Any?): HttpResponse {
        // A non-SetImageParam argument throws ClassCastException here. Only brightness and
        // contrast come from the caller, and the other fields are sent as fixed values on every
        // call.
        val imageParam = param as SetImageParam
        return post(
            "setIRImageParam",
            mapOf(
                "id" to 0,
                "brightness" to imageParam.brightness,
                "contrast" to imageParam.contrast,
                "sharpness" to 3,
                "gain" to 50,
                "saturability" to 50
            )
        )
    }

    override suspend fun getZoom(): Int {
        return post("getZoom").body<Int>()
    }

    override suspend fun setZoom(param: Any): HttpResponse {
        return post("setZoom", param)
    }

    override suspend fun getPseudoColor(): Int = post("getPseudoColor").body<Int>()

    override suspend fun setPseudoColor(param: Any?): HttpResponse {
        val color = param as PseudoColor
        // The enum ordinal is sent, so reordering the PseudoColor constants changes the values the
        // device receives.
        return post("setPseudoColor", SetPseudoColorParam(color.ordinal))
    }

    override suspend fun getReticle(): Int {
        return post("getReticle").body<Int>()
    }

    override suspend fun setReticle(param: Any): HttpResponse {
        return post("setReticle", param)
    }

    override suspend fun getDeviceInfo(): DeviceDescription? {
        try {
            val resp = post("getDeviceInfo")
            // jsonObject throws if the reply's top level is not an object, and that exception is
            // caught below.
            val dataJson =Json.parseToJsonElement(resp.bodyAsText()).jsonObject["data"]
            if (dataJson != null)
                return Json.decodeFromJsonElement<DeviceDescription>(dataJson)
            else
                return null
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

    }

    override suspend fun getDeviceVersion(): DeviceSystemVersion? {

        try {
            val resp = post("getVersion")
            val dataJson =Json.parseToJsonElement(resp.bodyAsText()).jsonObject["data"]
            if (dataJson != null) {
                // The target type is inferred from the method's DeviceSystemVersion return type.
                return Json.decodeFromJsonElement(dataJson)

            }
            else{
               return null
            }

        } catch (e: Exception) {
            return null
        }


    }

}
