/*
 * Exposes the connected device's status as Compose MutableState values for the UI, fed by three
 * RxJava streams from DeviceModel.current. boot must run before anything reads
 * CommonViewModel.shared, and the subscriptions are made in the constructor, so values start
 * updating at once. Each stream is observed on the Android main thread, so every state write
 * happens there, and each subscription is registered in disposeBag through disposedWith. Text
 * fields start at "--" and switch to "---" when the device disconnects or reports an empty value.
 */
package com.lordabex.lordabex.android.model

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import com.lordabex.lordabex.android.R
import com.lordabex.lordabex.android.disposedWith
import com.lordabex.lordabex.model.DeviceDescription
import com.lordabex.lordabex.model.DeviceSystemVersion
import com.lordabex.lordabex.model.ProductType
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.functions.Consumer
import org.bratetor.common.ext.simpleClassName
import org.bratetor.common.util.DLog
import org.bratetor.common.util.Optional

class CommonViewModel private constructor(context: Context) : ViewModel() {

    companion object {
        /**
         * lateinit, so reading it before boot throws UninitializedPropertyAccessException.
         */
        lateinit var shared: CommonViewModel

        fun boot(context: Context) {
            shared = CommonViewModel(context)
        }
    }

    /**
     * Collects the three stream subscriptions so they can be disposed together.
     */
    val disposeBag = CompositeDisposable()

    /**
     * Holds a string resource ID, not text, so the UI resolves it to the connected or disconnected
     * label.
     */
    val connectLabel: MutableState<Int>
    val deviceSn: MutableState<String>
    val deviceFw: MutableState<String>
    val deviceHw: MutableState<String>
    val deviceModel: MutableState<String>
    val deviceDemoDrawable: MutableState<Int>

    init {
        connectLabel = mutableStateOf(R.string.disconnected)
        deviceSn = mutableStateOf("--")
        deviceFw = mutableStateOf("--")
        deviceHw = mutableStateOf("--")

        deviceDemoDrawable = mutableStateOf(R.drawable.default_product)
        // Shows the product_name string until a non-empty description arrives.
        deviceModel = mutableStateOf(context.resources.getString(R.string.product_name))

        val model = DeviceModel.current
        val descriptionDisposed = model.onDeviceDescription.observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<Optional<DeviceDescription>> {
                override fun accept(optional: Optional<DeviceDescription>) {
                    val isEmpty = optional.isEmpty
                    // An empty description shows the disconnected placeholder as the SN, but it
                    // leaves the drawable and the model name unchanged.
                    deviceSn.value = if (isEmpty) "---" else optional.get().sn
                    if (!isEmpty) {
                        // CE210 reuses the ce19 artwork; product types not listed, such as
                        // CE19_NEUTRAL, fall back to default_product.
                        deviceDemoDrawable.value = when(optional.get().productType) {
                            ProductType.CE19 -> R.drawable.ce19
                            ProductType.CE210-> R.drawable.ce19
                            ProductType.ZS -> R.drawable.zs
                            ProductType.TK -> R.drawable.tkc
                            ProductType.CE650 -> R.drawable.ce650
                            else -> R.drawable.default_product
                        }
                        // Logged at error level with the class name as tag; the value printed is
                        // the resource ID integer, not a name.
                        DLog.e(this@CommonViewModel.simpleClassName(), "deviceDemoDrawable: ${deviceDemoDrawable.value}")
                        deviceModel.value = optional.get().model
                    }
                }
            })

        disposedWith(descriptionDisposed, disposeBag)

        val deviceVersioned = model.onDeviceVersion.observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<Optional<DeviceSystemVersion>> {
                override fun accept(optional: Optional<DeviceSystemVersion>) {
                    val isEmpty = optional.isEmpty
                    // An empty version shows the disconnected placeholder in both fields.
                    deviceFw.value = if (isEmpty) "---" else optional.get().firmware
                    deviceHw.value = if (isEmpty) "---" else optional.get().hardware
                }
            })
        disposedWith(deviceVersioned, disposeBag)

        val connectionDisposable = DeviceModel.current.onConnection.observeOn(
            AndroidSchedulers.mainThread()
        ).subscribe(object : Consumer<Boolean> {
            // A disconnect clears the SN, firmware and hardware but keeps the last model name and
            // drawable; a reconnect changes only the label, and the other fields wait for the next
            // description and version emissions.
            override fun accept(connected: Boolean) {
                connectLabel.value = if (connected) R.string.connected else R.string.disconnected
                if (!connected) {
                    deviceFw.value = "---"
                    deviceHw.value = "---"
                    deviceSn.value = "---"
                }
            }
        })

        disposedWith(connectionDisposable, disposeBag)
    }
}
