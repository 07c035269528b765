package com.lordabex.lordabex.android.model

import java.util.Date

/**视频和图片的索引-远程和本地-的数据而已*/
data class MediaItem(
    val path: String,
    val type: MediaType,
    val date: Date,
    val size: Long,
    val isRemote: Boolean = false,//是否是远程的资源
)
