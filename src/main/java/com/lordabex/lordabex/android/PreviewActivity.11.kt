package com.lordabex.lordabex.android

import android.view.SurfaceHolder
import android.view.SurfaceView
import androidx.activity.ComponentActivity
import androidx.annotation.StringRes
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.compose.runtime.collectAsState
import com.garlevik.fliveplayer.IGarlevikPlayerCallback
import com.lordabex.lordabex.android.model.PreviewViewModel
import org.bratetor.common.ext.simpleClassName
import org.bratetor.common.util.DLog
import kotlin.math.pow

class PreviewActivity : ComponentActivity(), SurfaceHolder.Callback, IGarlevikPlayerCallback {

    private var fontColor: Color = Color.Transparent
    val interactionSource = MutableInteractionSource()

    @Composable
    fun ImagingChoices(modifier: Modifier = Modifier) {
        val viewModel = viewModel<PreviewViewModel>()
        val state by viewModel.uiState.collectAsState()
        // The slider holds the zoom step and the label shows the factor 2^step, so steps 0 to 3
        // read as 1, 2, 4 and 8.
        LabelSlider(
            label = R.string.zoom,
            value = state.zoom,
            display = 2.0.pow (state.zoom).toInt(),
            minValue = 0,
            maxValue = 3,
            modifier = modifier,
            onValueChanged = remember(viewModel) { { viewModel.changeZoom(it.toInt()) } }
        )

        // Contrast and brightness show their raw step, so value and display are the same number.
        LabelSlider(
            label = R.string.contrast,
            value = state.contrast,
            display = state.contrast,
            minValue = 1,
            maxValue = 5,
            modifier = modifier,
            onValueChanged = remember(viewModel) { {
                viewModel.changeContrast(it.toInt())
            } }
        )

        LabelSlider(
            label = R.string.brightness,
            value = state.bright,
            display = state.bright,
            minValue = 1,
            maxValue = 5,
            modifier = modifier,
            onValueChanged = remember(viewModel) { {
                viewModel.changeBrightness(it.toInt())
            } }
        )
    }

    /**
     * Value and display are separate so the label can show a derived number while the slider moves
     * over the raw step range.
     */
    @Composable
    fun LabelSlider(
        @StringRes label: Int,
        value: Int,
        display: Int,
        minValue: Int,
        maxValue: Int,
        modifier: Modifier = Modifier,
        onValueChanged: (Float) -> Unit
    ) {
        Column(modifier, horizontalAlignment = Alignment.CenterHorizontally) {
            Row (verticalAlignment = Alignment.Top) {
                Text(
                    text = stringResource(label),
                    fontSize = 11.sp,
                    color = fontColor
                )
                Spacer(modifier = Modifier.width(10.dp))
                Text(
                    text = "$display",
                    fontSize = 11.sp,
                    color = fontColor
                )
            }
            // No steps are set, so the slider reports fractional positions; callers convert them
            // with toInt, which truncates, so 2.7 becomes step 2.
            Slider(
                value = value.toFloat(),
                modifier = Modifier
                    .height(30.dp),
                onValueChange = onValueChanged,
                valueRange = minValue.toFloat()..maxValue.toFloat(),
                colors = SliderDefaults.colors(
                    thumbColor = colorResource(R.color.thumb_color),
                    activeTrackColor = colorResource(R.color.color_primary),
                    activeTickColor = colorResource(R.color.color_primary)
                ),
            )
        }



    }


    @Composable
    fun rememberPlayer() : SurfaceView {
        val context = LocalContext.current
        // Without keys the surface is created once while this call stays in the composition, and
        // the log fires only on that first creation.
        val surface by remember {
            DLog.e(simpleClassName(), "create surface @@@@@@@@@ ")
            mutableStateOf(createSurface())
        }

        DisposableEffect(Unit) {
            onDispose {
            }
        }


        return surface

    }


}
