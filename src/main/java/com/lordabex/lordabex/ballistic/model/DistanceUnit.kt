/*
 * Lists the distance units: metres, yards, feet and inches.
 */
package com.lordabex.lordabex.ballistic.model

/**
 * 距离单位
 */
enum class DistanceUnit {
    METERS,
    YARDS,
    FEET,
    INCHES
}
