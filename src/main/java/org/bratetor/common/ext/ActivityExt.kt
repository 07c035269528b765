/*
 * Activity helpers that start another activity by its class with an explicit intent, and set or
 * clear the window flag that keeps the screen on.
 */
package org.bratetor.common.ext

import android.app.Activity
import android.content.Intent
import android.view.WindowManager

/*startActivity(SomeActivity.class)*/
fun Activity.startActivity(cls: Class<*>) {
    val intent = Intent(
        this, cls
    )
    startActivity(intent)
}

fun Activity.keepScreenOn(on: Boolean) =
    if (on) {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    } else {
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
