package com.lordabex.lordabex.android

import android.view.SurfaceHolder
import androidx.activity.ComponentActivity
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PhotoCamera
import androidx.compose.material.icons.outlined.Videocam
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import com.garlevik.fliveplayer.IGarlevikPlayerCallback
import com.lordabex.lordabex.android.model.PreviewViewModel
import com.lordabex.lordabex.android.view.LabelButton
import com.lordabex.lordabex.model.CameraMode

class PreviewActivity : ComponentActivity(), SurfaceHolder.Callback,
    IGarlevikPlayerCallback {

    // 拍照模式 & 视频模式切换的 Compose layout
    @Composable
    fun CameraModeChoice() {
        // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so both
        // buttons update the same PreviewViewModel, and it outlives recomposition.
        val model = viewModel<PreviewViewModel>()
        // Each choice sets the camera mode and then hides the submenu, so one tap both switches
        // modes and closes the menu.
        LabelButton(
            imageVector = Icons.Outlined.PhotoCamera,
            labelResId = R.string.take_photo,
            onClick = {
                model.changeCameraMode(cameraMode = CameraMode.Photo)
                model.displayCameraModeSubmenu(display = false)
            }
        )
        LabelButton(
            imageVector = Icons.Outlined.Videocam,
            labelResId = R.string.record,
            onClick = {
                model.changeCameraMode(cameraMode = CameraMode.Record)
                model.displayCameraModeSubmenu(display = false)
            }
        )
    }

}
