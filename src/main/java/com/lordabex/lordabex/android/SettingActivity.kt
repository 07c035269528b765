/*
 * Builds a settings screen with Jetpack Compose: a nav bar, an optional privacy section, and an
 * About section with app version, device firmware version and an optional contact row, all under a
 * drawer menu that slides in from the left. SettingView reads SettingViewModel's UI state to
 * choose the drawer's target offset. Tapping the nav bar opens the drawer, and a tap on the root
 * box that no child handles closes it. Rows with a click handler start WebsiteActivity with a
 * title resource id and a URL. AppConfig flags decide whether the privacy and contact rows are
 * built at all.
 */
package com.lordabex.lordabex.android

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lordabex.lordabex.android.config.AppConfig
import com.lordabex.lordabex.android.model.CommonViewModel
import com.lordabex.lordabex.android.model.SettingViewModel
import com.lordabex.lordabex.android.view.DrawerMenu
import com.lordabex.lordabex.android.view.NavBar
import org.bratetor.common.util.getAppVersion

class SettingActivity : ComponentActivity() {
    /**
     * Styling values shared by Header and ListRow, so section headers and rows keep the same left
     * inset and type sizes.
     */
    private val headerColor = Color.Gray
    private val marginLeft = 10.dp
    private val headFontSize = 12.sp
    private val rowFontSize = 16.sp


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            MyApplicationTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    SettingView()
                }
            }
        }
    }

    /**
     * Recomposes whenever uiState emits a new value, and the drawer offset then animates toward
     * the new target.
     */
    @Composable
    fun SettingView() {
        // Load View Model for this activity
        val model = viewModel<SettingViewModel>()
        // Collect the UI State as the State
        val uiState = model.uiState.collectAsState().value

        // Remembered so the same source survives recomposition; it is passed with a null
        // indication, so taps on the background close the drawer without showing a ripple.
        val interactionSource = remember { MutableInteractionSource() }

        // Animated horizontal offset of the drawer
        val drawerSpec = tween<Float>(durationMillis = 200)
        // In dp: 0 shows the drawer in place, -180 moves it off the left edge, sliding over 200 ms.
        val drawerOffset by animateFloatAsState(
            targetValue = if (uiState.showDrawerMenu) 0F else -180F,
            animationSpec = drawerSpec,
            label = ""
        )

        // Box stacks its children in order, so DrawerMenu, declared last, draws over the settings
        // column.
        Box(
            Modifier
                .fillMaxSize()
                .clickable(interactionSource, null, onClick = { model.closeDrawerMenu() })
            ,
        ) {
            // The background colour is fixed here and does not follow MaterialTheme.
            Column(
                Modifier
                    .background(Color(0xFFF2F2F6))
                    .fillMaxSize()
            ) {
                // Nav
                NavBar(R.string.settings, onClick = {model.openDrawerMenu()}) { }

                //Setting
                Column(
                    Modifier
                        .padding(PaddingValues(start = marginLeft))
                        .fillMaxWidth()
                        ) {
                    // stringResource can only be called inside composable code, so the URL is
                    // resolved here and captured by the click lambda, because openWebsite is a
                    // plain function.
                    if (AppConfig.hasPrivacy) {
                        Header(text = R.string.privacy_and_terms)
                        val privacyUrl = stringResource(id = R.string.privacy_url)
                        ListRow(text = R.string.privacy_policy, onClick = { openWebsite(R.string.privacy_policy, privacyUrl) })
                    }

                    Header(text = R.string.about)

                    val context = LocalContext.current
                    // The version string is fetched through the current Compose context each time
                    // this part recomposes.
                    val appVersion = getAppVersion(context)
                    ListRow(text = R.string.app_version, detail = appVersion)
                    // Reads the shared model's firmware value when this composes; a non-null value
                    // is shown as text in place of the chevron.
                    ListRow(text = R.string.firmware_version, detail = CommonViewModel.shared.deviceFw.value)
                    if (AppConfig.hasContact) {
                        val aboutUsUrl = stringResource(id = R.string.about_us_url)
                        ListRow(text = R.string.contact_us, onClick = { openWebsite(R.string.contact_us, aboutUsUrl) })
                    }
                }
            }

            // Home Drawer Menu
            DrawerMenu(Modifier.offset(x = drawerOffset.dp))
        }
    }

    @Composable
    fun Header(text: Int) {
        Text(
            text = stringResource(id = text),
            modifier = Modifier,
            color = headerColor,
            fontSize = headFontSize,
        )
    }

    @Composable
    fun ListRow(text: Int, detail: String? = null, onClick: (() -> Unit)? = null) {
        // Modifier order matters here: the white background is drawn before padding, so it spans
        // the full width, while clickable comes after padding, so the tap area excludes the
        // horizontal inset.
        Box(
            modifier = Modifier
                .background(Color.White)
                .padding(horizontal = marginLeft)
                .height(50.dp)
                .clickable { onClick?.invoke() }
                .fillMaxWidth()
        ) {
            // Title
            Text(
                text = stringResource(id = text),
                modifier = Modifier.align(Alignment.CenterStart),
                color = Color.Black,
                fontSize = rowFontSize,
            )
            // Detail
            if (detail != null) {
                Text(
                    text = detail,
                    modifier = Modifier.align(Alignment.CenterEnd),
                    color = Color.Black,
                    fontSize = rowFontSize,
                )
            } else {
                Icon(
                    Icons.Outlined.ChevronRight, contentDescription = "",
                    Modifier
                        .size(30.dp)
                        .align(Alignment.CenterEnd), tint = Color.Gray
                )
            }
        }

    }

    /**
     * Passes the title as a string resource id (an Int), not as text, so the receiving activity
     * must read "title" as an Int and "url" as a String under these exact keys.
     */
    private fun openWebsite(title: Int, url: String) {
        Intent(this, WebsiteActivity::class.java)
            .apply {
                putExtra("title", title)
                putExtra("url", url)
            }.also {
                startActivity(it)
            }
    }

    /**
     * Renders the whole SettingView, including its view model and drawer, but without the
     * MyApplicationTheme wrapper used in onCreate.
     */
    @Preview(showBackground = true)
    @Composable
    fun DefaultSettingView() {
        SettingView()
    }
}
