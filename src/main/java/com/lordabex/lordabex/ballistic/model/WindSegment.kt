package com.lordabex.lordabex.ballistic.model

import kotlin.math.cos
import kotlin.math.sin
import kotlinx.serialization.Serializable

/**
 * Represents a wind condition for a specific range segment.
 * Used when the shot travels through different wind conditions at different distances.
 *
 * @property startRange Start range of the segment
 * @property endRange End range of the segment (exclusive)
 * @property speed Wind speed for this segment
 * @property direction Wind direction for this segment (0° = headwind)
 * @property speedUnit Unit for wind speed
 * @property rangeUnit Unit for range measurements
 * @property angleUnit Unit for wind direction angle
 */
@Serializable
data class WindSegment(
    val startRange: Double,
    val endRange: Double,
    val speed: Double,
    val direction: Double = 0.0,
    val speedUnit: VelocityUnit = VelocityUnit.FPS,
    val rangeUnit: DistanceUnit = DistanceUnit.YARDS,
    val angleUnit: AngleUnit = AngleUnit.DEGREES
) {
    /**
     * Validates the wind segment.
     */
    fun validate(): Boolean {
        // Both bounds are inclusive of zero, so a segment may start at the muzzle and a speed of 0
        // describes calm air. endRange must be strictly greater than startRange, so a zero-width
        // segment fails. Direction is checked in its stored unit against [0, 360), so exactly 360
        // is rejected.
        return startRange >= 0.0 &&
                endRange > startRange &&
                speed >= 0.0 &&
                direction >= 0.0 && direction < 360.0
    }

    /**
     * Converts to SI units for internal calculations.
     */
    fun toSIUnits(): WindSegment {
        // Each conversion reads the unit fields of this segment, not the new values given in this
        // call, because the arguments are evaluated before the copy is built. For example, 100
        // yards becomes 91.44 m.
        return copy(
            rangeUnit = DistanceUnit.METERS,
            startRange = UnitConverter.convertDistance(startRange, rangeUnit, DistanceUnit.METERS),
            endRange = UnitConverter.convertDistance(endRange, rangeUnit, DistanceUnit.METERS),
            speedUnit = VelocityUnit.MPS,
            speed = UnitConverter.convertVelocity(speed, speedUnit, VelocityUnit.MPS),
            angleUnit = AngleUnit.RADIANS,
            direction = UnitConverter.convertAngle(direction, angleUnit, AngleUnit.RADIANS)
        )
    }

    /**
     * Gets the start range in meters.
     */
    fun startRangeInMeters(): Double = UnitConverter.convertDistance(startRange, rangeUnit, DistanceUnit.METERS)

    /**
     * Gets the end range in meters.
     */
    fun endRangeInMeters(): Double = UnitConverter.convertDistance(endRange, rangeUnit, DistanceUnit.METERS)

    /**
     * Gets the wind speed in meters per second.
     */
    fun speedInMps(): Double = UnitConverter.convertVelocity(speed, speedUnit, VelocityUnit.MPS)

    /**
     * Gets the wind direction in radians.
     */
    fun directionInRadians(): Double = UnitConverter.convertAngle(direction, angleUnit, AngleUnit.RADIANS)

    /**
     * Checks if a range falls within this segment.
     */
    fun contains(range: Double): Boolean = range >= startRange && range < endRange

    /**
     * Calculates the crosswind component for this segment.
     */
    fun crosswindComponent(): Double = speedInMps() * sin(directionInRadians())

    /**
     * Calculates the headwind/tailwind component for this segment.
     * Positive = headwind, Negative = tailwind
     */
    fun headwindComponent(): Double = speedInMps() * cos(directionInRadians())
}
