/*
 * Contract for talking to a device: setters and image-parameter reads return the raw HTTP
 * response, zoom, palette and reticle reads return integers, and info queries may return null.
 */
package com.lordabex.lordabex.model

import io.ktor.client.statement.HttpResponse

interface IDeviceTalk {
    suspend fun getImageParam(param: Any? = null): HttpResponse
    suspend fun setImageParam(param: Any?): HttpResponse
    suspend fun getZoom(): Int
    suspend fun setZoom(param: Any): HttpResponse
    suspend fun setPseudoColor(param: Any?): HttpResponse
    suspend fun getPseudoColor(): Int
    suspend fun setReticle(param: Any): HttpResponse
    suspend fun getReticle(): Int
    suspend fun getDeviceInfo(): DeviceDescription?
    suspend fun getDeviceVersion(): DeviceSystemVersion?
}
