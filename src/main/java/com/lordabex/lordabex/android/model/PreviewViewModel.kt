/*
 * Keeps the preview screen's UI state in one StateFlow and forwards some of its changes to the
 * device. Submenu, drawer, camera-mode, recording, product and slow flags only change state. Zoom,
 * contrast and brightness first store the new value and then send a request through
 * DeviceService.getTalk() inside requestApi. requestApi runs on viewModelScope and logs any
 * exception. Pseudo-color is sent to the device without being stored in state.
 */
package com.lordabex.lordabex.android.model

import androidx.compose.ui.geometry.Size
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lordabex.lordabex.DeviceService
import com.lordabex.lordabex.SetImageParam
import com.lordabex.lordabex.SetZoomParam
import com.lordabex.lordabex.android.config.AppConfig
import com.lordabex.lordabex.model.CameraMode
import com.lordabex.lordabex.model.ProductType
import com.lordabex.lordabex.model.PseudoColor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.bratetor.common.ext.simpleClassName
import org.bratetor.common.util.DLog

class PreviewViewModel : ViewModel() {

    init {
        DLog.e(simpleClassName(), "ViewModel 初始化 - ${System.identityHashCode(this)}")
    }

    /**
     * Every write goes through update, which applies the copy atomically, so concurrent callers do
     * not lose each other's fields.
     */
    private val _uiState = MutableStateFlow(PreviewState())
    val uiState: StateFlow<PreviewState> = _uiState.asStateFlow()

    override fun onCleared() {
        DLog.e(simpleClassName(), "ViewModel 被清理")
    }

    /**
     * Shows or hides the pseudo-color submenu and closes the other submenus.
     */
    fun displayPseudoColorSubmenu(show: Boolean) {
        _uiState.update { it.copy(showPseudoColorSubmenu = show, showCameraModeSubmenu = false, showImagingSubmenu = false) }
    }

    /**
     * Each of the three submenu toggles sets its own flag and clears the other two, so together
     * they never leave two submenus open.
     */
    fun displayCameraModeSubmenu(show: Boolean) {
        _uiState.update { it.copy(showPseudoColorSubmenu = false, showCameraModeSubmenu = show, showImagingSubmenu = false) }
    }

    fun displayImagingSubmenu(show: Boolean) {
        _uiState.update { it.copy(showPseudoColorSubmenu = false, showCameraModeSubmenu = false, showImagingSubmenu = show) }
    }

    fun openDrawerMenu() {
        _uiState.update { it.copy(showDrawerMenu = true) }
    }

    fun closeDrawerMenu() {
        _uiState.update { it.copy(showDrawerMenu = false) }
    }

    /**
     * Equal values return early, so repeated slider events send no device request. For example,
     * changeZoom(3) followed by changeZoom(3) makes only one setZoom call.
     */
    fun changeZoom(value: Int) {
        if (value == _uiState.value.zoom) return

        _uiState.update { it.copy(zoom = value) }
        setZoom(value)
    }

    fun changeContrast(value: Int) {
        if (value == _uiState.value.contrast) return

        _uiState.update { it.copy(contrast = value) }
        setImageParam()
    }

    fun changeBrightness(value: Int) {
        if (value == _uiState.value.bright) return

        _uiState.update { it.copy(bright = value) }
        setImageParam()
    }

    /**
     * Only the state changes here; no device request is made for camera mode.
     */
    fun changeCameraMode(mode: CameraMode) {
        if (mode == _uiState.value.cameraMode) return

        _uiState.update { it.copy(cameraMode = mode) }
    }

    /**
     * The incoming ints are compared as floats against the stored Size. A call with 1920 x 1080
     * while the state holds Size(1920f, 1080f) returns without logging or emitting.
     */
    fun updatePreviewSize(width: Int, height: Int) {
        val previewSize = _uiState.value.previewSize
        if (previewSize.width == width.toFloat() && previewSize.height == height.toFloat()) return

        DLog.e(simpleClassName(), "updatePreviewSize: $width x $height")
        _uiState.update { it.copy(previewSize = Size(width.toFloat(), height.toFloat())) }
    }

    /**
     * Failures are only logged, so callers get no error signal. A value already written to state
     * by changeZoom, changeContrast or changeBrightness stays even if the device request fails.
     */
    fun requestApi(action: suspend CoroutineScope.() -> Unit) {
        viewModelScope.launch {
            try {
                action()
            } catch (e: Exception) {
                DLog.e(simpleClassName(), "request api error: ${e.message}")
            }
        }
    }

    fun changePseudoColor(color: PseudoColor) {
        requestApi {
            val response = DeviceService.getTalk().setPseudoColor(color)
            DLog.e(simpleClassName(), "pseudo response: $response")
        }
    }

    private fun setZoom(zoom: Int) {
        requestApi {
            DeviceService.getTalk().setZoom(SetZoomParam(zoom))
        }
    }

    /**
     * The state is read before launching, so the request carries the values current at call time.
     * This is why callers update state first. Brightness and contrast are always sent together, so
     * changing one resends the other's stored value, and sharpness is fixed at 3.
     */
    fun setImageParam() {
        val state = _uiState.value
        DLog.e(simpleClassName(), "setImageParam")
        requestApi {
            DeviceService.getTalk().setImageParam(
                SetImageParam(
                    brightness = state.bright,
                    contrast = state.contrast,
                    sharpness = 3
                )
            )
        }
    }

    fun takePhoto() {
        viewModelScope.launch {
            // The isSnapshotting flag is raised for about 100 ms and then cleared. Overlapping calls
            // each clear it after their own delay.
            _uiState.update { it.copy(isSnapshotting = true) }
            delay(100)
            _uiState.update { it.copy(isSnapshotting = false) }
        }
    }

    /**
     * AppConfig.newVideoRecordName() runs before isRecording is raised. stopRecord only lowers the
     * flag.
     */
    fun startRecord() {
        AppConfig.newVideoRecordName()
        _uiState.update { it.copy(isRecording = true) }
    }

    fun stopRecord() {
        _uiState.update { it.copy(isRecording = false) }
    }

    fun closeAllSubmenu() {
        _uiState.update {
            it.copy(
                showPseudoColorSubmenu = false,
                showCameraModeSubmenu = false,
                showImagingSubmenu = false
            )
        }
    }

    fun updateProduct(product: ProductType) {
        _uiState.update { it.copy(product = product) }
    }

    fun updateSlow(slow: Boolean) {
        _uiState.update { it.copy(isSlow = slow) }
    }
}
