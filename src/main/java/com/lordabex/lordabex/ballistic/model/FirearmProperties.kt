package com.lordabex.lordabex.ballistic.model

import kotlinx.serialization.Serializable

/**
 * Firearm properties used in calculations
 */
@Serializable
data class FirearmProperties(
    val twistRate: Double,
    val sightHeight: Double = 1.5,           // Height of sight above bore
    val zeroElevation: Double = 0.0,         // Rifle zero elevation
    val cantAngle: Double = 0.0,             // Cant angle from vertical
    val lookAngle: Double = 0.0,             // Angle between look and bore axis
    val relativeAngle: Double = 0.0,         // Additional elevation relative to zero
    val sightHeightUnit: DistanceUnit = DistanceUnit.INCHES,
    val angleUnit: AngleUnit = AngleUnit.DEGREES
) {
    companion object {
        /**
         * Same result as standardRifle() with its default 10.0 twist.
         */
        fun defaults(): FirearmProperties = FirearmProperties(
            twistRate = 10.0
        )

        fun standardRifle(twistRate: Double = 10.0): FirearmProperties =
            FirearmProperties(twistRate = twistRate)

        /**
         * Handgun sights sit lower: 0.75 in the default INCHES unit.
         */
        fun handgun(twistRate: Double = 16.0): FirearmProperties = FirearmProperties(
            twistRate = twistRate,
            sightHeight = 0.75
        )
    }

    /**
     * Validate all properties are reasonable values
     */
    fun validate(): Boolean {
        // Zero twist is rejected because the sign carries direction: negative means left-hand, so
        // twistRate may be negative but never zero.
        if (twistRate == 0.0 || sightHeight < 0.0) return false
        // Each angle must lie within -90..90 inclusive, compared as stored in angleUnit.
        if (zeroElevation < -90.0 || zeroElevation > 90.0) return false
        if (cantAngle < -90.0 || cantAngle > 90.0) return false
        if (lookAngle < -90.0 || lookAngle > 90.0) return false
        if (relativeAngle < -90.0 || relativeAngle > 90.0) return false
        return true
    }

    /**
     * Convert all properties to SI units for calculations
     */
    fun toSIUnits(): FirearmProperties = copy(
        sightHeight = UnitConverter.convertDistance(sightHeight, sightHeightUnit, DistanceUnit.METERS),
        zeroElevation = UnitConverter.convertAngle(zeroElevation, angleUnit, AngleUnit.RADIANS),
        cantAngle = UnitConverter.convertAngle(cantAngle, angleUnit, AngleUnit.RADIANS),
        lookAngle = UnitConverter.convertAngle(lookAngle, angleUnit, AngleUnit.RADIANS),
        relativeAngle = UnitConverter.convertAngle(relativeAngle, angleUnit, AngleUnit.RADIANS),
        sightHeightUnit = DistanceUnit.METERS,
        angleUnit = AngleUnit.RADIANS
    )

    /**
     * Get sight height in inches
     */
    fun sightHeightInInches(): Double = UnitConverter.convertDistance(
        sightHeight, sightHeightUnit, DistanceUnit.INCHES
    )

    /**
     * Get sight height in meters
     */
    fun sightHeightInMeters(): Double = UnitConverter.convertDistance(
        sightHeight, sightHeightUnit, DistanceUnit.METERS
    )

    /**
     * Get zero elevation in radians
     */
    fun zeroElevationInRadians(): Double = UnitConverter.convertAngle(
        zeroElevation, angleUnit, AngleUnit.RADIANS
    )

    /**
     * Get cant angle in radians
     */
    fun cantAngleInRadians(): Double = UnitConverter.convertAngle(
        cantAngle, angleUnit, AngleUnit.RADIANS
    )

    /**
     * Get look angle in radians
     */
    fun lookAngleInRadians(): Double = UnitConverter.convertAngle(
        lookAngle, angleUnit, AngleUnit.RADIANS
    )

    /**
     * Get relative angle in radians
     */
    fun relativeAngleInRadians(): Double = UnitConverter.convertAngle(
        relativeAngle, angleUnit, AngleUnit.RADIANS
    )

    /**
     * Calculate total elevation angle including look angle, cant, and zero
     */
    fun totalElevationInRadians(): Double {
        val lookRad = lookAngleInRadians()
        val cantRad = cantAngleInRadians()
        val zeroRad = zeroElevationInRadians()
        val relativeRad = relativeAngleInRadians()

        // Cant rotates zero plus relative elevation out of the vertical plane, while look angle is
        // added unrotated. Example: zero 2°, cant 60° gives 1° of vertical elevation.
        return lookRad + (zeroRad + relativeRad) * kotlin.math.cos(cantRad)
    }

    /**
     * Calculate horizontal offset due to cant and elevation
     */
    fun horizontalOffsetInRadians(): Double {
        val cantRad = cantAngleInRadians()
        val zeroRad = zeroElevationInRadians()
        val relativeRad = relativeAngleInRadians()

        // The sideways share of the same rotation: zero 2°, cant 60° puts about 1.73° horizontal.
        // With no cant this is 0.
        return (zeroRad + relativeRad) * kotlin.math.sin(cantRad)
    }

    /**
     * Twist direction (1 = right-hand, -1 = left-hand)
     */
    fun twistDirection(): Int = if (twistRate > 0) 1 else -1

    /**
     * Magnitude of twist rate
     */
    fun twistRateAbs(): Double = kotlin.math.abs(twistRate)

    /**
     * Twist rate ratio (twist rate / caliber)
     */
    fun twistRateRatio(caliber: Double): Double {
        // A non-positive caliber returns 0.0 instead of dividing; e.g. twist 10 / caliber 0.308 ≈
        // 32.5.
        return if (caliber > 0) twistRateAbs() / caliber else 0.0
    }
}
