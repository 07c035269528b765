/*
 * Holds the mutable preview screen state: the stream player, open submenus and drawer, imaging
 * levels, camera mode, capture flags and product.
 */
package com.lordabex.lordabex.android.model

import androidx.compose.ui.geometry.Size

import com.garlevik.fliveplayer.GarlevikPlayer
import com.lordabex.lordabex.model.CameraMode
import com.lordabex.lordabex.model.ProductType

import org.bratetor.common.ext.simpleClassName
import org.bratetor.common.util.DLog

data class PreviewState(
  val player: GarlevikPlayer = GarlevikPlayer().also {
    DLog.e(it.simpleClassName(), "创建FlivePlayer")
    it.videoPath = "rtsp://192.168.0.1:554/ch0/stream0"
    it.initPlayer()
  },
  var showPseudoColorSubmenu: Boolean = false,
  var showCameraModeSubmenu: Boolean = false,
  var showImagingSubmenu: Boolean = false,

  var previewSize: Size = Size(384f, 288f),//预览视图的尺寸
  var zoom: Int = 0,//缩放系数
  var contrast: Int = 3,//锐度-对比度-3级
  var bright: Int = 3,//明暗度-3级

  var cameraMode: CameraMode = CameraMode.Photo,//当前相机模式，拍照模式，视频模式
  var isRecording: Boolean = false,//是否是录像中
  var isSnapshotting: Boolean = false,//是否是拍照中

  var showDrawerMenu: Boolean = false,//是否展示抽屉菜单
  var product: ProductType = DeviceModel.current.onProductType.value!!,

  var isSlow: Boolean = false,//是否网速较慢
)
