/*
 * Shows a web page in a Compose screen, with a bar at the top whose back-arrow icon closes the
 * activity. onCreate reads a title string resource and a URL from the launching intent and passes
 * them to WebsiteView. WebsiteView stacks the bar above a WebView, and the WebView fills the rest
 * of the screen.
 */
package com.lordabex.lordabex.android

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowBackIosNew
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.viewinterop.AndroidView
import com.lordabex.lordabex.android.view.NavBar

class WebsiteActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the intent has no title extra, the title falls back to R.string.about.
        val title = intent.getIntExtra("title", R.string.about)
        // The caller must supply the url extra, because a missing one makes this line throw a
        // NullPointerException.
        val url = intent.getStringExtra("url")!!

        setContent {
            MyApplicationTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    WebsiteView(title, url)
                }
            }
        }
    }

    @Composable
    fun WebsiteView(title: Int, url: String) {
        Box(Modifier.fillMaxSize()) {
            Column(Modifier.fillMaxSize()) {
                // Tapping the back icon calls finish(), which ends the activity.
                NavBar(
                    title,
                    Icons.Outlined.ArrowBackIosNew,
                    onClick = {
                        finish()
                    }
                ) {}

                // The factory runs once, when the view is first created, so the page is loaded
                // then; for example, "a/b.PDF" is also routed to the viewer because the match is
                // done on the lowercased URL.
                AndroidView(
                    factory = {
                        val view = WebView(it)
                        view.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null)
                        view.webViewClient = WebViewClient()
                        view.clipToOutline = true
                        // PDFs are shown through the Google Docs viewer
                        view.loadUrl(if (url.lowercase().endsWith(".pdf")) "https://docs.google.com/gview?embedded=true&url=" + url else url)
                        view
                    }, modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                )

            }
        }
    }

    @Preview(showSystemUi = true)
    @Composable
    fun DefaultWebSiteView() {
        // Renders the layout for preview only, using the default about title.
        WebsiteView(R.string.about,"")
    }
}
