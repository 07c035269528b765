/*
 * Shows one image file full-screen on black, scaled to fit. The file path must come in the "media"
 * intent extra, and the file is decoded when ImageView composes. If the file cannot be decoded,
 * only the black background is shown.
 */
package com.lordabex.lordabex.android

import android.graphics.BitmapFactory
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import org.bratetor.common.util.fileName

/**
 * Shows the photo whose path comes in the "media" extra.
 */
class ImageViewActivity : ComponentActivity() {

    lateinit var imagePath: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! means a missing "media" extra throws here, before any content is set.
        imagePath = intent.getStringExtra("media")!!
        setContent {
            MyApplicationTheme {
                ImageView()
            }
        }
    }

    @Composable
    fun ImageView() {
        Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
            // decodeFile returns null for a missing or unreadable file, and in that case no Image
            // is added.
            BitmapFactory.decodeFile(imagePath)?.let {
                Image(
                    bitmap = it.asImageBitmap(),
                    contentDescription = imagePath.fileName(),
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Fit
                )
            }
        }
    }
}
