/*
 * Context helpers that convert between dp and pixels using the display density, show a
 * string-resource toast, switch the torch, and read screen and status bar sizes.
 */
package org.bratetor.common.ext

import android.content.Context
import android.hardware.camera2.CameraManager
import android.widget.Toast
import androidx.annotation.StringRes

fun Context.density(): Float = resources.displayMetrics.density

/**
 * Divides by density: at density 2.0, 48 pixels gives 24 dp.
 */
fun Context.toDp(value: Float) = value / density()

fun Context.toPixel(value: Float) = value * density()

fun Float.toDp(context: Context) = this.let { context.toDp(it) }

fun Float.toPixel(context: Context) = this.let { context.toPixel(it) }

fun Int.toDp(context: Context) = toFloat().toDp(context).toInt()

/**
 * Int versions go through Float and truncate: at density 1.5, 5 dp gives 7.5 and then 7 pixels.
 */
fun Int.toPixel(context: Context) = toFloat().toPixel(context).toInt()

fun Context.toast(@StringRes text: Int, duration: Int = Toast.LENGTH_SHORT) =
    Toast.makeText(this, text, duration).show()

fun Context.turnOnFlash() = enableTorch(true)

fun Context.turnOffFlash() = enableTorch(false)

fun Context.enableTorch(on: Boolean) {
    val camera = getSystemService(Context.CAMERA_SERVICE) as CameraManager
    // The torch switched is that of the first camera id the system lists.
    camera.setTorchMode(camera.cameraIdList[0], on)
}

val Context.screenWidth: Int
    get() = resources.displayMetrics.widthPixels

val Context.screenHeight: Int
    get() = resources.displayMetrics.heightPixels

fun Context.getStatusHeight(): Int {
    // Looks the status bar height up by name among the platform's own dimension resources.
    val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
    return resources.getDimensionPixelSize(resourceId)
}
