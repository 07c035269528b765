package com.lordabex.lordabex.android

import android.view.SurfaceHolder
import androidx.activity.ComponentActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.VideoSettings
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.garlevik.fliveplayer.IGarlevikPlayerCallback
import com.lordabex.lordabex.android.config.AppConfig
import com.lordabex.lordabex.android.model.PreviewViewModel
import com.lordabex.lordabex.android.model.isPhotoMode
import com.lordabex.lordabex.android.view.LabelButton
import org.bratetor.common.ext.simpleClassName
import org.bratetor.common.util.DLog

class PreviewActivity : ComponentActivity(), SurfaceHolder.Callback, IGarlevikPlayerCallback {
    companion object

    private var fontColor = Color.White
    private val rightMenuSize = 60
    private val transparent = Color.Transparent

    // MARK: - SetUI
    @Composable
    fun ImagingMenuButton() {
        val viewModel = viewModel<PreviewViewModel>()
        val state = viewModel.uiState.collectAsState().value

        LabelButton(
            image = Icons.Outlined.VideoSettings,
            textId = R.string.imaging,
            size = rightMenuSize
        ) {
            // Reads the flow's current value at click time rather than the composed snapshot, so
            // two quick taps still toggle the submenu open and closed.
            val show = !viewModel.uiState.value.showImagingSubmenu
            viewModel.displayImagingSubmenu(show)
        }
    }

    @Composable
    fun CameraMenuButton() {
        val viewModel = viewModel<PreviewViewModel>()
        val state = viewModel.uiState.collectAsState().value
        // Photo mode always shows the shutter icon. Otherwise the icon shows the action the next
        // tap performs: stop while recording, start when idle.
        val drawable = if (state.isPhotoMode()) R.drawable.take_photo else {
            if (state.isRecording) R.drawable.record_stop else R.drawable.record_start
        }
        val image = painterResource(id = drawable)
        Image(
            painter = image,
            contentDescription = "",
            modifier = Modifier
                .size(50.dp)
                .clickable {
                    // `state` is the snapshot from the last composition, so the branch follows
                    // what the button was drawn as, not any later change.
                    if (state.isPhotoMode()) {
                        viewModel.takePhoto()
                        getPlayer().takePhoto(AppConfig.newPhotoRecordName())
                    } else {
                        DLog.e(simpleClassName(this), "state.isRecording: ${state.isRecording}")
                        // The player is stopped or started before the view model updates, so the
                        // recording flag only flips after the player call returns without
                        // throwing.
                        if (state.isRecording) {
                            stopRecord()
                            viewModel.stopRecord()
                        } else {
                            startRecord()
                            viewModel.startRecord()
                        }
                    }
                }
        )
    }

    private fun startRecord(){
        DLog.e(simpleClassName(this), "⏰ start recording……" )
        getPlayer().startRecord(AppConfig.newVideoRecordName())
    }
    private fun stopRecord(){
        DLog.e(simpleClassName(this), "🔔 stop recording……" )
        getPlayer().stopRecord()
    }

    @Composable
    fun CloseButton(
        onClick: () -> Unit,
    ){
        // Disabled content is transparent, so a disabled Close button shows no label.
        val colors = ButtonColors(
            containerColor = transparent,
            contentColor = fontColor,
            disabledContainerColor = transparent,
            disabledContentColor = transparent
        )

        Button(
            onClick = onClick,
            modifier = Modifier.height(35.dp),
            colors = colors,
        ) { Text(text = "Close") }
        // A 1 dp full-width strip in the font colour acts as a divider under the button.
        Spacer(modifier = Modifier
            .height(1.dp)
            .fillMaxWidth()
            .background(fontColor))
    }

    @Composable
    fun PseudoColorButton(
        img: Int,
        text: Int,
        onClick: () -> Unit,
    ) {
        // One resource string serves as both the accessibility description and the visible label.
        val desc = stringResource(id = text)
        Column(modifier = Modifier.clickable(onClick = onClick), verticalArrangement = Arrangement.spacedBy(3.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Spacer(modifier = Modifier.height(15.dp))
            Image(painterResource(id = img), contentDescription = desc)
            Text(text = desc, fontSize = 11.sp, color = fontColor)
        }
    }
}
