/*
 * Single shared, mutable set of preview settings; zoom, contrast and brightness start at 1.
 */
package com.lordabex.lordabex.model

object PreviewModel {
    var zoom = 1
    var contrast = 1
    var brightness = 1
    var cameraMode = CameraMode.Photo
    var pseudoColor = PseudoColor.RedHeat
}
