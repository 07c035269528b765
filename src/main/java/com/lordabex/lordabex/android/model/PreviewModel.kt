/*
 * Reports whether the preview state's camera mode is Photo.
 */
package com.lordabex.lordabex.android.model

import com.lordabex.lordabex.model.CameraMode

fun PreviewState.isPhotoMode(): Boolean {
  return cameraMode == CameraMode.Photo
}
