/*
 * Records each preview setting in the shared PreviewModel object, then sends the matching command
 * to the device through DeviceService.getTalk() on a background IO coroutine. The model is written
 * on the caller's thread before the send is queued. No send is awaited or ordered, so two quick
 * changes may reach the device in either order.
 */
package com.lordabex.lordabex.viewModel

import com.lordabex.lordabex.DeviceService
import com.lordabex.lordabex.SetImageParam
import com.lordabex.lordabex.SetZoomParam
import com.lordabex.lordabex.model.CameraMode
import com.lordabex.lordabex.model.PreviewModel
import com.lordabex.lordabex.model.PseudoColor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PreviewViewModel {
    private fun withIO(block: suspend CoroutineScope.() -> Unit) {
        GlobalScope.launch(Dispatchers.IO, block = block)
    }

    fun setPseudoColor(color: PseudoColor) {
        PreviewModel.pseudoColor = color
        withIO {
            // The talk turns the colour into the device's palette code.
            DeviceService.getTalk().setPseudoColor(color)
        }
    }

    fun setCameraMode(mode: CameraMode) {
        // Only the model changes here; no device command is sent for camera mode.
        PreviewModel.cameraMode = mode
    }

    fun setZoom(zoom: Int) {
        PreviewModel.zoom = zoom
        withIO {
            DeviceService.getTalk().setZoom(
                SetZoomParam(zoom)
            )
        }
    }

    fun setContrast(contrast: Int) {
        PreviewModel.contrast = contrast
        setImageParam(PreviewModel)
    }

    fun setBrightness(brightness: Int) {
        PreviewModel.brightness = brightness
        setImageParam(PreviewModel)
    }

    /**
     * Brightness and contrast are read inside the coroutine, so the values sent are those current
     * when it runs, paired with a constant 50.
     */
    fun setImageParam(model: PreviewModel) {
        withIO {
            DeviceService.getTalk().setImageParam(
                SetImageParam(
                    model.brightness,
                    model.contrast,
                    50
                )
            )
        }
    }
}
