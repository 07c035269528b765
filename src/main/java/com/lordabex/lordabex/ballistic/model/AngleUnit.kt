/*
 * Names three angle units as plain constants, with no conversion factors attached.
 */
package com.lordabex.lordabex.ballistic.model

/**
 * 角度单位
 */
enum class AngleUnit {
    DEGREES,
    MILS,
    RADIANS
}
