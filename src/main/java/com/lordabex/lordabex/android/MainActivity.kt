/*
 * Builds the app's home screen: a cropped background image, a splash icon shown only in portrait,
 * and a framed panel with four corner menu entries that each start another activity, plus a
 * centred title with device model and connection label. onCreate fills the activity's colour and
 * orientation fields before calling setContent, and the composables, being member functions, read
 * those fields while they draw. The version check runs after the content is set.
 */
package com.lordabex.lordabex.android

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lordabex.lordabex.android.model.CommonViewModel
import org.bratetor.common.util.DLog
import org.bratetor.common.util.getScreenSizeInDp

class MainActivity : ComponentActivity() {
    /**
     * Set once in onCreate from the configuration; nothing here updates it afterwards, so the
     * layout follows the orientation seen at creation.
     */
    private var isLandscape = false
    /**
     * Starts as white but is replaced in onCreate by the resource colour, so the white value is
     * what DefaultPreview gets, since it never runs onCreate.
     */
    private var fontColor = Color.White
    private var orientation = Configuration.ORIENTATION_PORTRAIT
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DLog.d(javaClass.name, "sreen size: ${getScreenSizeInDp(this)}")

        // getColor returns a packed ARGB int, which the Color(Int) constructor turns into a
        // Compose colour.
        fontColor = Color(resources.getColor(R.color.primary_font_color))
        orientation = resources.configuration.orientation
        isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE

        // The fields above must be set before this point, because the composables read them on
        // their first composition.
        setContent {
            MyApplicationTheme {
                // A surface container using the 'background' color from the theme
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    // Passing the activity gives the menu click handlers a context to start
                    // activities from.
                    MainView(this@MainActivity)
                }
            }
        }

        VersionChecker.checkVersion(this)
    }
    override fun onResume() {
        super.onResume()

    }

    /**
     * context is nullable so the preview can pass null; each click handler uses a safe call, so
     * with null a tap only logs.
     */
    @Composable
    fun MainView(context: Context? = null){
        Box(
            Modifier
                .fillMaxSize()
                .background(Color.Black), contentAlignment = Alignment.Center
        ) {
            Image(
                painter = painterResource(id =  R.drawable.bg),
                contentDescription = "bg",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop)

            // In landscape the splash icon is left out, leaving only the background and the framed
            // menu.
            if(!isLandscape){
                Column(Modifier.fillMaxHeight(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start ){
                    Image(painter = painterResource(id = R.drawable.splash_icon), contentDescription = "",
                        Modifier
                            .offset(y = 100.dp)
                            .size(150.dp), alignment = Alignment.Center, contentScale = ContentScale.Fit)
                }
            }

            // This Box has no size of its own, so it wraps its largest child, the 400 dp wide
            // frame image, and the four corner alignments below are measured against the frame's
            // bounds.
            Box(modifier = Modifier, contentAlignment = Alignment.TopStart) {
                Image(painter = painterResource(id = R.drawable.btn_frame), contentDescription = "frame",
                    Modifier.width(400.dp), alignment = Alignment.Center, contentScale = ContentScale.Fit)

                // Offsets are added after alignment, so positive x and y push the top-start entry
                // inward; the end-aligned entries use negative values, such as x = -25 dp, to move
                // inward from the right or bottom edge.
                MenuView(R.drawable.product, Modifier
                    .offset(x = 25.dp, y = 30.dp)
                    .align(Alignment.TopStart)
                    .clickable {
                        DLog.d(javaClass.name, "click product")
                        // Each entry builds an explicit Intent to one activity class, with no
                        // extras.
                        context?.startActivity(Intent(context, ProductActivity::class.java))
                    },
                    Modifier.width(30.dp), R.string.product_title)

                MenuView(R.drawable.select_view, Modifier
                    .offset(x = -25.dp, y = 25.dp)
                    .align(Alignment.TopEnd)
                    .clickable {
                        DLog.d(javaClass.name, "click preview")
                        context?.startActivity(Intent(context, PreviewActivity::class.java))
                    },
                    Modifier.width(25.dp), R.string.preview_title)

                MenuView(R.drawable.setting, Modifier
                    .offset(x = 25.dp, y = -25.dp)
                    .align(Alignment.BottomStart)
                    .clickable {
                        DLog.d(javaClass.name, "click setting")
                        context?.startActivity(Intent(context, SettingActivity::class.java))
                    }
                    , Modifier.width(25.dp), R.string.settings)

                MenuView(R.drawable.file, Modifier
                    .offset(x = -25.dp, y = -25.dp)
                    .align(Alignment.BottomEnd)
                    .clickable {
                        DLog.d(javaClass.name, "click file")
                        context?.startActivity(Intent(context, FileActivity::class.java))
                    }, Modifier.width(25.dp), R.string.file_browser)

                // Aligned to the centre of the frame box, this column sits inside the frame
                // between the four corner entries.
                Column(modifier = Modifier.align(Alignment.Center), verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.CenterHorizontally){
                    Text(stringResource(id = R.string.main_title), color = fontColor, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                    Row(horizontalArrangement = Arrangement.spacedBy(30.dp), verticalAlignment = Alignment.Top) {
                        // Both labels are read from the shared CommonViewModel instance at
                        // composition time, and the connection label uses the highlight colour to
                        // stand apart from the device model.
                        SmallText(CommonViewModel.shared.deviceModel.value, fontColor)
                        SmallText(CommonViewModel.shared.connectLabel.value, color= colorResource(R.color.highlight_font_color))
                    }
                }
            }
        }
    }

    /**
     * img and name are resource ids, a drawable and a string; modifier positions and handles
     * clicks for the whole entry, while imgModifier only sizes the icon.
     */
    @Composable
    fun MenuView(img: Int, modifier: Modifier, imgModifier: Modifier, name: Int){
        Column(modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally){
            MenuImage(id = img, modifier = imgModifier)
            Text(stringResource(id = name), color = fontColor, fontSize = 13.sp)
        }
    }

    @Composable
    fun MenuImage(id: Int, modifier: Modifier, desc: String = "") {
        Image(
            painter = painterResource(id = id),
            contentDescription = desc,
            modifier = modifier,
            contentScale = ContentScale.Fit
        )
    }
    /**
     * The Int overload below resolves a string resource and delegates here, so both forms share
     * the same 13 sp styling.
     */
    @Composable
    fun SmallText(text: String, color: Color = Color.White, modifier: Modifier = Modifier) {
        return Text(
            modifier = modifier,
            text = text,
            color = color,
            fontSize = 13.sp
        )
    }

    @Composable
    fun SmallText(text: Int, color: Color = Color.White, modifier: Modifier = Modifier) =
        SmallText(stringResource(text), color, modifier)

    /**
     * The preview passes a null context, so menu taps log but start nothing.
     */
    @Preview(showBackground = true)
    @Composable
    fun DefaultPreview(){
        MyApplicationTheme {
            MainView(null)
        }
    }
}
