/*
 * Holds the result of one ballistic calculation: scalar impact figures, the sampled trajectory,
 * extended drift and stability totals, and a success flag with an optional error message. The
 * stored distances and velocities are treated as metres and metres per second. convertToUnits
 * builds a copy in display units, and the companion factories build either a success result or a
 * zero-filled failure. The class is serializable, so the whole result, including its input and
 * trajectory, can be encoded as one object.
 */
package com.lordabex.lordabex.ballistic.model

import kotlinx.serialization.Serializable

/**
 * The kotlinx serialization plugin generates the serializer from the constructor properties, so
 * BallisticInput and TrajectoryPoint must be serializable too, and renaming a property changes its
 * encoded key.
 */
@Serializable
data class BallisticOutput(
    val input: BallisticInput,
    val drop: Double,
    val windage: Double,
    val timeOfFlight: Double,
    val impactVelocity: Double,
    val impactEnergy: Double,
    val maxOrdinate: Double,
    val maxOrdinateRange: Double,
    val trajectory: List<TrajectoryPoint>,
    val success: Boolean = true,
    val errorMessage: String? = null,
    val totalSpinDrift: Double = 0.0,
    val totalCoriolisHorizontal: Double = 0.0,
    val totalCoriolisVertical: Double = 0.0,
    val stabilityFactor: Double = 0.0,
    val temperatureAdjustedVelocity: Double = 0.0
) {
    /**
     * Returns a copy with distances converted from metres and velocities from m/s
     * into the requested units. Energy and time values are left unchanged.
     */
    fun convertToUnits(
        distanceUnit: DistanceUnit = DistanceUnit.YARDS,
        velocityUnit: VelocityUnit = VelocityUnit.FPS,
        extendedProperties: ExtendedBallisticProperties? = null
    ): BallisticOutput {
        // The source unit is always taken to be metres, because nothing records which unit a value
        // is in. Calling this on an already converted result converts it a second time, so convert
        // only the metre-based result.
        val convertedDrop = UnitConverter.convertDistance(drop, DistanceUnit.METERS, distanceUnit)
        val convertedWindage = UnitConverter.convertDistance(windage, DistanceUnit.METERS, distanceUnit)
        val convertedMaxOrdinate = UnitConverter.convertDistance(maxOrdinate, DistanceUnit.METERS, distanceUnit)
        val convertedMaxOrdinateRange = UnitConverter.convertDistance(maxOrdinateRange, DistanceUnit.METERS, distanceUnit)
        // With the default FPS target, an impact speed of 300 m/s becomes about 984 ft/s; the MPS
        // source unit is fixed here as well.
        val convertedVelocity = UnitConverter.convertVelocity(impactVelocity, VelocityUnit.MPS, velocityUnit)
        
        // Every point is rebuilt field by field rather than copied. Energy, time, Mach number and
        // stability factor pass through unchanged. A field added to TrajectoryPoint must also be
        // passed here, or the converted points will not carry it.
        val convertedTrajectory = trajectory.map { point ->
            TrajectoryPoint(
                range = UnitConverter.convertDistance(point.range, DistanceUnit.METERS, distanceUnit),
                drop = UnitConverter.convertDistance(point.drop, DistanceUnit.METERS, distanceUnit),
                velocity = UnitConverter.convertVelocity(point.velocity, VelocityUnit.MPS, velocityUnit),
                energy = point.energy,
                time = point.time,
                windage = UnitConverter.convertDistance(point.windage, DistanceUnit.METERS, distanceUnit),
                spinDrift = UnitConverter.convertDistance(point.spinDrift, DistanceUnit.METERS, distanceUnit),
                coriolisHorizontal = UnitConverter.convertDistance(point.coriolisHorizontal, DistanceUnit.METERS, distanceUnit),
                coriolisVertical = UnitConverter.convertDistance(point.coriolisVertical, DistanceUnit.METERS, distanceUnit),
                machNumber = point.machNumber,
                stabilityFactor = point.stabilityFactor
            )
        }

        // Fields not named here carry over unchanged through copy: input, timeOfFlight,
        // impactEnergy, success, errorMessage and stabilityFactor.
        return copy(
            drop = convertedDrop,
            windage = convertedWindage,
            impactVelocity = convertedVelocity,
            maxOrdinate = convertedMaxOrdinate,
            maxOrdinateRange = convertedMaxOrdinateRange,
            trajectory = convertedTrajectory,
            totalSpinDrift = UnitConverter.convertDistance(totalSpinDrift, DistanceUnit.METERS, distanceUnit),
            totalCoriolisHorizontal = UnitConverter.convertDistance(totalCoriolisHorizontal, DistanceUnit.METERS, distanceUnit),
            totalCoriolisVertical = UnitConverter.convertDistance(totalCoriolisVertical, DistanceUnit.METERS, distanceUnit),
            temperatureAdjustedVelocity = UnitConverter.convertVelocity(temperatureAdjustedVelocity, VelocityUnit.MPS, velocityUnit)
        )
    }

    /**
     * The factories fix success and errorMessage so that callers cannot build a success result
     * that carries an error message, or the reverse.
     */
    companion object {
        /**
         * This shorter success form leaves totalSpinDrift, both Coriolis totals, stabilityFactor
         * and temperatureAdjustedVelocity at their 0.0 defaults, so those fields cannot be told
         * apart from real zero values.
         */
        fun success(
            input: BallisticInput,
            drop: Double,
            windage: Double,
            timeOfFlight: Double,
            impactVelocity: Double,
            impactEnergy: Double,
            maxOrdinate: Double,
            maxOrdinateRange: Double,
            trajectory: List<TrajectoryPoint>
        ): BallisticOutput = BallisticOutput(
            input = input,
            drop = drop,
            windage = windage,
            timeOfFlight = timeOfFlight,
            impactVelocity = impactVelocity,
            impactEnergy = impactEnergy,
            maxOrdinate = maxOrdinate,
            maxOrdinateRange = maxOrdinateRange,
            trajectory = trajectory,
            success = true,
            errorMessage = null
        )

        /**
         * This form sets every extended field explicitly and is the one to use when drift,
         * Coriolis and stability figures are computed.
         */
        fun success(
            input: BallisticInput,
            drop: Double,
            windage: Double,
            timeOfFlight: Double,
            impactVelocity: Double,
            impactEnergy: Double,
            maxOrdinate: Double,
            maxOrdinateRange: Double,
            trajectory: List<TrajectoryPoint>,
            totalSpinDrift: Double,
            totalCoriolisHorizontal: Double,
            totalCoriolisVertical: Double,
            stabilityFactor: Double,
            temperatureAdjustedVelocity: Double
        ): BallisticOutput = BallisticOutput(
            input = input,
            drop = drop,
            windage = windage,
            timeOfFlight = timeOfFlight,
            impactVelocity = impactVelocity,
            impactEnergy = impactEnergy,
            maxOrdinate = maxOrdinate,
            maxOrdinateRange = maxOrdinateRange,
            trajectory = trajectory,
            success = true,
            errorMessage = null,
            totalSpinDrift = totalSpinDrift,
            totalCoriolisHorizontal = totalCoriolisHorizontal,
            totalCoriolisVertical = totalCoriolisVertical,
            stabilityFactor = stabilityFactor,
            temperatureAdjustedVelocity = temperatureAdjustedVelocity
        )

        /**
         * All numeric fields are zero and the trajectory is empty, including the extended totals
         * through their defaults. Readers must check success before using any value, since these
         * zeros look the same as real results.
         */
        fun failure(input: BallisticInput, errorMessage: String): BallisticOutput = BallisticOutput(
            input = input,
            drop = 0.0,
            windage = 0.0,
            timeOfFlight = 0.0,
            impactVelocity = 0.0,
            impactEnergy = 0.0,
            maxOrdinate = 0.0,
            maxOrdinateRange = 0.0,
            trajectory = emptyList(),
            success = false,
            errorMessage = errorMessage
        )
    }
}
