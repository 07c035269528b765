package org.bratetor.common.ext

import android.content.Context
import android.content.pm.PackageManager

import androidx.core.content.ContextCompat

/**
 * Treats the receiver string as a permission name and checks whether the context holds it.
 */
fun String.isGranted(context: Context): Boolean {
  return ContextCompat.checkSelfPermission(context, this) == PackageManager.PERMISSION_GRANTED
}
