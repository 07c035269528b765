/*
 * Keeps one shared connection state for a device and publishes it through BehaviorSubjects, which
 * always hold a value and replay the latest one to each new subscriber. startListen runs a loop
 * that polls the device every second. On the first successful poll while disconnected, it stops
 * UDP listening, marks the model connected, then publishes the device description and, two seconds
 * later, its version. A thrown exception resets connection, product type and description to their
 * defaults, then starts a UDP wait that points DeviceService at whatever address sends the device
 * announcement.
 */
package com.lordabex.lordabex.android.model

import com.lordabex.lordabex.DeviceService
import com.lordabex.lordabex.GetImageParams
import com.lordabex.lordabex.android.util.Udp
import com.lordabex.lordabex.android.util.withIO
import com.lordabex.lordabex.model.DeviceDescription
import com.lordabex.lordabex.model.DeviceSystemVersion
import com.lordabex.lordabex.model.ProductType
import io.reactivex.rxjava3.subjects.BehaviorSubject
import java.net.InetAddress
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import org.bratetor.common.ext.simpleClassName
import org.bratetor.common.util.DLog
import org.bratetor.common.util.Optional

class DeviceModel private constructor() {

    /**
     * A non-null checkConnJob means the poll loop was started; startListen and stopListen both
     * rely on this.
     */
    private var checkConnJob: Job? = null
    private var broadcastJob: Job? = null

    /**
     * Created with a default, so the value reads with !! below always have a value.
     */
    val onConnection = BehaviorSubject.createDefault(false)
    val onProductType = BehaviorSubject.createDefault(ProductType.CE19)
    val onDeviceDescription = BehaviorSubject.createDefault(Optional.empty<DeviceDescription>())
    val onDeviceVersion = BehaviorSubject.createDefault(Optional.empty<DeviceSystemVersion>())

    fun startListen() {
        if (this.checkConnJob != null) return

        // Poll the device once a second; on failure, reset state and look for it via UDP
        this.checkConnJob = withIO {
            while (true) {
                try {
                    val talk = DeviceService.getTalk()
                    val param = talk.getImageParam(GetImageParams(0))
                    // Connection setup runs only on a transition from disconnected, so later 200
                    // responses just keep polling. A non-200 status neither connects nor
                    // disconnects; only an exception resets state.
                    if (param.status.value == 200 && !onConnection.value!!) {
                        stopBroadcast()
                        onConnection.onNext(true)

                        talk.getDeviceInfo()?.let {
                            DLog.e(this.simpleClassName(), "device desc: $it -> ${it.productType}")
                            // The talk is registered for this product type before subscribers hear
                            // about it.
                            DeviceService.registerTalk(it.productType)
                            onProductType.onNext(it.productType)
                            onDeviceDescription.onNext(Optional.of(it))
                        }

                        delay(2000)

                        talk.getDeviceVersion()?.let {
                            DLog.e(this.simpleClassName(), "device version: $it")
                            onDeviceVersion.onNext(Optional.of(it))
                        }
                    }
                } catch (ex: Exception) {
                    // A stopListen ends the loop here rather than counting as a lost connection.
                    ensureActive()
                    DLog.e(this.simpleClassName(), "on connect failed: ${ex.message}")
                    // State is reset only once per lost connection, so repeated failures don't
                    // re-emit the defaults.
                    if (onConnection.value!!) {
                        onConnection.onNext(false)
                        onProductType.onNext(ProductType.CE19)
                        onDeviceDescription.onNext(Optional.empty())
                    }
                    // Called after every failure; the isActive guard in startBroadcast makes
                    // repeats harmless while a wait is already running.
                    startBroadcast()
                }
                delay(1000)
            }
        }
    }

    fun stopListen() {
        this.checkConnJob?.cancel()
        this.checkConnJob = null
    }

    fun startBroadcast() {
        if (broadcastJob?.isActive == true) return

        DLog.e(this.simpleClassName(), "startBroadcast...")
        // Wait for the device's UDP announcement to learn its address
        this.broadcastJob = withIO {
            val udp = Udp.current
            var address: InetAddress? = null
            var message = ""
            // Receive errors are logged and retried. The loop ends once the announcement text
            // arrives, or once the poll loop has already reconnected.
            do {
                DLog.e(this.simpleClassName(), "begin receive....")
                try {
                    val result = udp.receive()
                    message = result.first
                    address = result.second
                    DLog.e(this.simpleClassName(), "get message: $message, address: $address")
                } catch (ex: Exception) {
                    DLog.e(this.simpleClassName(), "receive error: ${ex.message}")
                }
            } while (message != "lordabex device" && !this@DeviceModel.onConnection.value!!)
            // Only the device's own announcement gives its address.
            if (address != null && message == "lordabex device") {
                // The next poll in startListen then talks to this new address.
                DeviceService.changeIp(address.hostAddress)
                DLog.e(this.simpleClassName(), "get ip: ${address.hostAddress}")
            }
        }
    }

    fun stopBroadcast() {
        // The field is not cleared, but startBroadcast checks isActive, so a cancelled job can
        // still be replaced.
        this.broadcastJob?.cancel()

    }


    companion object {
        /**
         * A single instance is created up front; the private constructor makes current the only
         * access.
         */
        private val deviceModel = DeviceModel()
        val current: DeviceModel
            get() = deviceModel
    }
}
