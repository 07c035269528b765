package com.lordabex.lordabex.ballistic.model

/**
 * 速度单位类型
 */
enum class VelocityUnit {
    /**
     * FPS is the default speed unit in WindModel's factory functions.
     */
    FPS,        // 英尺/秒
    MPS,        // 米/秒
    KPH,        // 千米/小时
    MPH         // 英里/小时
}
