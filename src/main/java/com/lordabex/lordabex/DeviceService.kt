/*
 * Holds the process-wide device address and the talker object for the connected product type.
 * Every URL getter builds a fresh string from the current ip, so after changeIp they all point at
 * the new host. HTTP uses port 8080, FTP port 21, and RTSP a fixed port 554 stream path.
 * registerTalk swaps the IDeviceTalk that getTalk returns.
 */
package com.lordabex.lordabex

import com.lordabex.lordabex.model.DeviceTalkCE210
import com.lordabex.lordabex.model.DeviceTalkImpl
import com.lordabex.lordabex.model.IDeviceTalk
import com.lordabex.lordabex.model.ProductType

object DeviceService {

    private val ftpPort = 21
    private val httpPort = 8080
    /**
     * Default device host, or the lordabex.device.ip system property. It is replaced by changeIp.
     */
    private var ip: String = System.getProperty("lordabex.device.ip") ?: "192.168.0.1"
    private val apiPath = "api/v1/system"

    private var currentTalk: IDeviceTalk = DeviceTalkImpl()

    fun getTalk(): IDeviceTalk {
        return currentTalk
    }

    fun getCurrentIp(): String {
        return ip
    }

    fun getBaseUrl(): String {
        return "http://$ip:$httpPort"
    }

    fun getApiUrl(): String {
        return "${getBaseUrl()}/$apiPath"
    }

    fun getFtpHost(): String {
        return "ftp://$ip:$ftpPort"
    }

    fun getRtspUrl(): String {
        return "rtsp://$ip:554/ch0/stream0"
    }

    fun changeIp(url: String) {
        ip = url
    }

    fun registerTalk(type: ProductType) {
        // CE210 gets its own talker. Every other type falls back to DeviceTalkImpl, which is also
        // the talker before any registration.
        currentTalk = when(type) {
            ProductType.CE210 -> {
                DeviceTalkCE210()
            }
            else -> {
                DeviceTalkImpl()
            }
        }
        println("registerTalk: $currentTalk")
    }

}
