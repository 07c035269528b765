package com.lordabex.lordabex.viewModel

import com.lordabex.lordabex.DeviceService
import com.lordabex.lordabex.SetImageParam
import com.lordabex.lordabex.SetPseudoColorParam
import com.lordabex.lordabex.SetZoomParam
import com.lordabex.lordabex.model.CameraMode
import com.lordabex.lordabex.model.PreviewModel
import com.lordabex.lordabex.model.PseudoColor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PreviewViewModel {
    /**
     * Work runs later on the IO dispatcher; callers never wait for the device call to finish.
     */
    private fun withIO(block: suspend CoroutineScope.() -> Unit) {
        GlobalScope.launch(Dispatchers.IO, block = block)
    }

    /**
     * The local model changes first, so the screen can show the new value before the device
     * confirms it.
     */
    fun setPseudoColor(color: PseudoColor) {
        PreviewModel.setPseudoColor(color)
        withIO {
            // The device receives the enum ordinal, so reordering PseudoColor changes what is
            // sent.
            DeviceService.talk.setPseudoColor(
                SetPseudoColorParam(color.ordinal)
            )
        }
    }

    /**
     * Only the local model changes; nothing is sent to the device.
     */
    fun setCameraMode(mode: CameraMode) {
        PreviewModel.setCameraMode(mode)
    }

    fun setZoom(zoom: Int) {
        PreviewModel.setZoom(zoom)
        withIO {
            DeviceService.talk.setZoom(
                SetZoomParam(zoom)
            )
        }
    }

    fun setContrast(contrast: Int) {
        PreviewModel.setContrast(contrast)
        setImageParam(PreviewModel)
    }

    fun setBrightness(brightness: Int) {
        PreviewModel.setBrightness(brightness)
        setImageParam(PreviewModel)
    }

    /**
     * Brightness and contrast are read from the model when the coroutine runs; the third value is
     * always 50.
     */
    fun setImageParam(model: PreviewModel) {
        withIO {
            DeviceService.talk.setImageParam(
                SetImageParam(
                    model.brightness,
                    model.contrast,
                    50
                )
            )
        }
    }
}
