/*
 * Two camera modes, photo or recording; declaration order fixes their ordinals.
 */
package com.lordabex.lordabex.model

enum class CameraMode { Photo, Record }
