/*
 * Holds one set of atmospheric readings in caller-chosen units and derives what ballistic code
 * needs from them: moist air density and its ratio to a sea-level standard, speed of sound, Mach
 * number, and conditions at a height offset. Each derived value first converts temperature,
 * pressure and altitude to Celsius, hPa and meters through UnitConverter, so stored values may
 * stay in any supported unit. atAltitude and the companion factories build new instances in those
 * base units, and toSIUnits converts an existing one the same way.
 */
package com.lordabex.lordabex.ballistic.model

import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.pow
import kotlin.math.sqrt
import kotlinx.serialization.Serializable

/**
 * Atmospheric conditions used for ballistic calculations.
 */
@Serializable
data class AtmosphereModel(
    val temperature: Double = 15.0,
    val pressure: Double = 1013.25,
    val humidity: Double = 78.0,
    val altitude: Double = 0.0,
    val temperatureUnit: TemperatureUnit = TemperatureUnit.CELSIUS,
    val pressureUnit: PressureUnit = PressureUnit.HPA,
    val altitudeUnit: DistanceUnit = DistanceUnit.METERS
) {
    /**
     * Compares the stored numbers as they are, without conversion, so these ranges apply in
     * whatever units the instance carries.
     */
    fun validate(): Boolean {
        return temperature in -100.0..150.0 &&
            pressure > 0.0 &&
            pressure <= 1100.0 &&
            humidity in 0.0..100.0 &&
            altitude in -1000.0..10000.0
    }

    /**
     * Humidity passes through unchanged because it is a percentage in every unit system.
     */
    fun toSIUnits(): AtmosphereModel {
        return copy(
            temperature = UnitConverter.convertTemperature(
                temperature,
                temperatureUnit,
                TemperatureUnit.CELSIUS
            ),
            pressure = UnitConverter.convertPressure(
                pressure,
                pressureUnit,
                PressureUnit.HPA
            ),
            altitude = UnitConverter.convertDistance(
                altitude,
                altitudeUnit,
                DistanceUnit.METERS
            ),
            temperatureUnit = TemperatureUnit.CELSIUS,
            pressureUnit = PressureUnit.HPA,
            altitudeUnit = DistanceUnit.METERS
        )
    }

    fun temperatureInCelsius(): Double {
        return UnitConverter.convertTemperature(
            temperature,
            temperatureUnit,
            TemperatureUnit.CELSIUS
        )
    }

    fun temperatureInFahrenheit(): Double {
        return UnitConverter.convertTemperature(
            temperature,
            temperatureUnit,
            TemperatureUnit.FAHRENHEIT
        )
    }

    fun pressureInHpa(): Double {
        return UnitConverter.convertPressure(
            pressure,
            pressureUnit,
            PressureUnit.HPA
        )
    }

    fun pressureInInhg(): Double {
        return UnitConverter.convertPressure(
            pressure,
            pressureUnit,
            PressureUnit.INHG
        )
    }

    fun altitudeInMeters(): Double {
        return UnitConverter.convertDistance(
            altitude,
            altitudeUnit,
            DistanceUnit.METERS
        )
    }

    /**
     * Sums dry-air and water-vapour partial densities; at 15 °C, 1013.25 hPa and 0% humidity this
     * gives 101325 / (287.058 × 288.15) ≈ 1.225 kg/m³.
     */
    fun airDensity(): Double {
        val temperatureInCelsius = temperatureInCelsius()
        val pressureInHpa = pressureInHpa()
        val kelvin = temperatureInCelsius + 273.15
        // Saturation vapour pressure in hPa from the Tetens form, scaled by 100 to pascals; at 15
        // °C it is about 17.05 hPa.
        val saturationVaporPressurePa =
            6.1078 * exp((17.27 * temperatureInCelsius) / (temperatureInCelsius + 237.3)) * 100.0
        val vaporPressurePa = (humidity / 100.0) * saturationVaporPressurePa
        val totalPressurePa = pressureInHpa * 100.0
        // The dry part is what remains of the total pressure once the vapour share is removed.
        val dryAirPressurePa = totalPressurePa - vaporPressurePa

        // Dry air plus water vapour (specific gas constant 461.495 J/(kg·K))
        return (dryAirPressurePa / (GAS_CONSTANT * kelvin)) +
            (vaporPressurePa / (461.495 * kelvin))
    }

    fun airDensityRatio(): Double {
        return airDensity() / STANDARD_AIR_DENSITY
    }

    /**
     * Depends only on temperature; at 15 °C, sqrt(1.4 × 287.058 × 288.15) ≈ 340.3 m/s.
     */
    fun speedOfSound(): Double {
        return sqrt(GAMMA * GAS_CONSTANT * (temperatureInCelsius() + 273.15))
    }

    fun machNumber(velocity: Double): Double {
        // A zero or negative velocity returns 0 rather than a negative Mach number.
        return if (velocity > 0.0) velocity / speedOfSound() else 0.0
    }

    /**
     * targetAltitude is an offset in meters added to the current altitude, so delta equals that
     * offset.
     */
    fun atAltitude(targetAltitude: Double): AtmosphereModel {
        val absoluteAltitude = altitudeInMeters() + targetAltitude
        val temperatureInCelsius = temperatureInCelsius()
        val pressureInHpa = pressureInHpa()
        val delta = absoluteAltitude - altitudeInMeters()
        val adjustedTemperature = temperatureInCelsius - (0.0065 * delta)
        // Barometric formula with a lapse rate of 0.0065 K/m
        val adjustedPressure = if (abs(delta) < 1.0) {
            pressureInHpa
        } else {
            // Equals gravity / (0.0065 × 287.058); 1000 m above 15 °C and 1013.25 hPa gives 8.5 °C
            // and 1013.25 × (1 − 6.5 / 288.15)^5.2558 ≈ 898.8 hPa.
            val exponent = 5.255785885136052
            pressureInHpa * (1.0 + ((-0.0065 * delta) / (temperatureInCelsius + 273.15))).pow(exponent)
        }
        // Humidity falls off with an 8500 m scale height and is clamped to the valid percentage
        // range.
        val adjustedHumidity = (humidity * exp(-delta / 8500.0)).coerceIn(0.0, 100.0)

        // Units are left at their defaults, which match the Celsius, hPa and meter values computed
        // above.
        return AtmosphereModel(
            temperature = adjustedTemperature,
            pressure = adjustedPressure,
            humidity = adjustedHumidity,
            altitude = absoluteAltitude
        )
    }

    companion object {
        /**
         * Sea-level dry-air density in kg/m³, used as the denominator of airDensityRatio.
         */
        const val STANDARD_AIR_DENSITY = 1.225
        const val GRAVITY = 9.80665
        const val GAMMA = 1.4
        /**
         * Specific gas constant of dry air in J/(kg·K).
         */
        const val GAS_CONSTANT = 287.058

        fun icaoStandard(): AtmosphereModel {
            return AtmosphereModel(
                temperature = 15.0,
                pressure = 1013.25,
                humidity = 78.0,
                altitude = 0.0
            )
        }

        /**
         * Defaults of 59 °F and 29.92 inHg are converted to Celsius and hPa, and altitude is fixed
         * at 0.
         */
        fun fromStandardConditions(
            temperature: Double = 59.0,
            pressure: Double = 29.92,
            humidity: Double = 78.0,
            temperatureUnit: TemperatureUnit = TemperatureUnit.FAHRENHEIT,
            pressureUnit: PressureUnit = PressureUnit.INHG
        ): AtmosphereModel {
            return AtmosphereModel(
                temperature = UnitConverter.convertTemperature(
                    temperature,
                    temperatureUnit,
                    TemperatureUnit.CELSIUS
                ),
                pressure = UnitConverter.convertPressure(
                    pressure,
                    pressureUnit,
                    PressureUnit.HPA
                ),
                humidity = humidity,
                altitude = 0.0,
                temperatureUnit = TemperatureUnit.CELSIUS,
                pressureUnit = PressureUnit.HPA
            )
        }

        /**
         * Dry air at sea level, so its airDensity is about STANDARD_AIR_DENSITY and its ratio is
         * about 1.
         */
        fun usStandard1976(): AtmosphereModel {
            return AtmosphereModel(
                temperature = 15.0,
                pressure = 1013.25,
                humidity = 0.0,
                altitude = 0.0
            )
        }
    }
}
