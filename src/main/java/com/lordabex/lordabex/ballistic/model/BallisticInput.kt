package com.lordabex.lordabex.ballistic.model

import kotlinx.serialization.Serializable

/**
 * Data model untuk input kalkulasi balistik dengan support multiple unit
 * Mendukung berbagai sistem unit (metric, imperial)
 */
@Serializable
data class BallisticInput(
    // ==================== Input Utama ====================

    /** Jarak target dalam satuan pengukuran yang ditentukan */
    val distance: Double,

    /** Kecepatan muzzle senjata dalam satuan pengukuran yang ditentukan */
    val muzzleVelocity: Double,

    /** Ballistic coefficient menggunakan model yang ditentukan */
    val ballisticCoefficient: Double,

    /** Berat peluru dalam satuan pengukuran yang ditentukan */
    val bulletWeight: Double,

    // ==================== Pengaturan Senjata & Bidikan ====================

    /** Jarak bidik senjata dalam satuan pengukuran yang ditentukan */
    val zeroRange: Double = 100.0,

    /** Ketinggian bidik terhadap bore axis dalam satuan pengukuran yang ditentukan */
    val sightHeight: Double = 1.5,

    // ==================== Kondisi Lingkungan ====================

    /** Kecepatan angin dalam satuan pengukuran yang ditentukan */
    val windSpeed: Double = 0.0,

    /** Arah angin relatif terhadap line of sight */
    val windDirection: Double = 0.0,

    /** Sudut kemiringan senjata dalam satuan pengukuran yang ditentukan */
    val shootingAngle: Double = 0.0,

    // ==================== Parameter Atmosfer ====================

    /** Suhu udara pada saat penembakan */
    val temperature: Double = 59.0, // Default 59°F

    /** Tekanan barometrik pada saat penembakan */
    val pressure: Double = 29.92, // Default 29.92 inHg

    /** Kelembaban relatif udara dalam persentase */
    val humidity: Double = 78.0, // Default 78%

    /** Ketinggian lokasi penembakan dalam satuan pengukuran yang ditentukan */
    val altitude: Double = 0.0,

    // ==================== Pengaturan Model Balistik ====================

    /** Ballistic model yang digunakan */
    val modelType: BallisticModelType = BallisticModelType.G1,

    // ==================== Pengaturan Unit ====================

    /** Unit pengukuran untuk jarak */
    val distanceUnit: DistanceUnit = DistanceUnit.YARDS,

    /** Unit pengukuran untuk kecepatan */
    val velocityUnit: VelocityUnit = VelocityUnit.FPS,

    /** Unit pengukuran untuk berat peluru */
    val weightUnit: WeightUnit = WeightUnit.GRAINS,

    /** Unit pengukuran untuk temperatur */
    val temperatureUnit: TemperatureUnit = TemperatureUnit.FAHRENHEIT,

    /** Unit pengukuran untuk tekanan */
    val pressureUnit: PressureUnit = PressureUnit.INHG,

    // ==================== Pengaturan Tambahan ====================

    /** Label atau deskripsi untuk kalkulasi ini */
    val description: String = "",

    /** Unit global untuk ketinggian bidik senjata */
    val sightHeightUnit: DistanceUnit = DistanceUnit.INCHES,

    /** Unit global untuk ketinggian lokasi penembakan */
    val altitudeUnit: DistanceUnit = DistanceUnit.METERS,

    /** Unit global untuk sudut kemiringan senjata */
    val shootingAngleUnit: AngleUnit = AngleUnit.DEGREES,

    // ==================== Parameter Balistik Lanjutan ====================

    /** Parameter balistik lanjutan */
    val extendedProperties: ExtendedBallisticProperties? = null
) {
    /**
     * Konversi semua input ke satuan SI untuk kalkulasi
     * @return BallisticInput baru dengan nilai dalam satuan SI
     */
    fun toSIUnits(): BallisticInput {
        // Only the fields with a unit are converted. ballisticCoefficient, windDirection,
        // humidity, description and extendedProperties are copied unchanged. zeroRange shares
        // distanceUnit and windSpeed shares velocityUnit, so they follow the unit of distance and
        // muzzle velocity. Weight becomes grams, not kilograms.
        return copy(
            // Konversi input utama ke SI
            distance = UnitConverter.convertDistance(distance, distanceUnit, DistanceUnit.METERS),
            muzzleVelocity = UnitConverter.convertVelocity(muzzleVelocity, velocityUnit, VelocityUnit.MPS),
            bulletWeight = UnitConverter.convertWeight(bulletWeight, weightUnit, WeightUnit.GRAMS),

            // Konversi pengaturan senjata ke SI
            zeroRange = UnitConverter.convertDistance(zeroRange, distanceUnit, DistanceUnit.METERS),
            sightHeight = UnitConverter.convertDistance(sightHeight, sightHeightUnit, DistanceUnit.METERS),

            // Konversi kondisi lingkungan ke SI
            windSpeed = UnitConverter.convertVelocity(windSpeed, velocityUnit, VelocityUnit.MPS),
            shootingAngle = UnitConverter.convertAngle(shootingAngle, shootingAngleUnit, AngleUnit.RADIANS),

            // Konversi parameter atmosfer ke SI
            temperature = UnitConverter.convertTemperature(temperature, temperatureUnit, TemperatureUnit.CELSIUS),
            pressure = UnitConverter.convertPressure(pressure, pressureUnit, PressureUnit.HPA),
            altitude = UnitConverter.convertDistance(altitude, altitudeUnit, DistanceUnit.METERS),

            // Set semua unit ke SI
            distanceUnit = DistanceUnit.METERS,
            velocityUnit = VelocityUnit.MPS,
            weightUnit = WeightUnit.GRAMS,
            temperatureUnit = TemperatureUnit.CELSIUS,
            pressureUnit = PressureUnit.HPA,
            sightHeightUnit = DistanceUnit.METERS,
            altitudeUnit = DistanceUnit.METERS,
            shootingAngleUnit = AngleUnit.RADIANS
        )
    }

    /**
     * Validasi nilai input apa adanya, tanpa konversi unit
     * @return true jika semua input valid
     */
    fun validate(): Boolean {
        // Every bound is compared against the stored number in its own unit, so, for example, the
        // temperature range means something different in Fahrenheit and in Celsius. zeroRange,
        // sightHeight and windSpeed may be zero. windDirection must be below 360, so 360 itself
        // fails.
        return distance > 0 &&
                muzzleVelocity > 0 &&
                ballisticCoefficient > 0 &&
                bulletWeight > 0 &&
                zeroRange >= 0 &&
                sightHeight >= 0 &&
                windSpeed >= 0 &&
                windDirection >= 0 && windDirection < 360 &&
                shootingAngle >= -90 && shootingAngle <= 90 &&
                temperature >= -100 && temperature <= 150 &&
                pressure > 0 &&
                humidity >= 0 && humidity <= 100 &&
                altitude >= -1000 && altitude <= 10000
    }

    /**
     * Mendapatkan massa peluru dalam kg untuk kalkulasi fisika
     */
    fun bulletMassInKg(): Double {
        // Converting to grains first lets any weightUnit use the grains-only helper. For example,
        // 168 gr × 0.06479891 g/gr ≈ 10.89 g ≈ 0.01089 kg.
        return UnitConverter.grainsToKilograms(
            UnitConverter.convertWeight(bulletWeight, weightUnit, WeightUnit.GRAINS)
        )
    }

    /**
     * Mendapatkan adjusted ballistic coefficient berdasarkan altitude
     */
    fun adjustedBallisticCoefficient(): Double {
        // Both values are passed as stored, without unit conversion.
        return UnitConverter.adjustBCForAltitude(ballisticCoefficient, altitude)
    }

    // Helper untuk mengakses properti balistik lanjutan
    fun bulletProperties(): BulletProperties? = extendedProperties?.bulletProperties

    /**
     * These accessors return null whenever extendedProperties is null.
     */
    fun firearmProperties(): FirearmProperties? = extendedProperties?.firearmProperties

    fun atmosphereModel(): AtmosphereModel {
        // A supplied atmosphereModel replaces the flat atmosphere fields entirely. The fallback
        // converts to Celsius, hPa and meters, and humidity passes through as a percentage.
        return extendedProperties?.atmosphereModel ?: AtmosphereModel(
            temperature = UnitConverter.convertTemperature(temperature, temperatureUnit, TemperatureUnit.CELSIUS),
            pressure = UnitConverter.convertPressure(pressure, pressureUnit, PressureUnit.HPA),
            humidity = humidity,
            altitude = UnitConverter.convertDistance(altitude, altitudeUnit, DistanceUnit.METERS),
            temperatureUnit = TemperatureUnit.CELSIUS,
            pressureUnit = PressureUnit.HPA,
            altitudeUnit = DistanceUnit.METERS
        )
    }

    fun windModel(): WindModel {
        // In the fallback, windSpeed is read in velocityUnit and windDirection in degrees, as
        // validate checks it. The model comes back in SI units, so it is looked up in metres.
        return (extendedProperties?.windModel ?: WindModel.singleSegment(
            speed = windSpeed,
            direction = windDirection,
            velocityUnit = velocityUnit
        )).toSIUnits()
    }

    fun coriolisEffect(): CoriolisEffect? = extendedProperties?.coriolisEffect

    fun dragModelType(): DragModelType {
        // Without an override, the lookup uses the enum name, so G1 is looked up as "G1".
        return extendedProperties?.dragModelType ?: DragModelType.fromString(modelType.name)
    }

    fun customDragTable(): CustomDragTable? = extendedProperties?.customDragTable

    fun temperatureSensitivity(): Double {
        // The value 0.2 applies whenever extendedProperties or its temperatureSensitivity is null.
        return extendedProperties?.temperatureSensitivity ?: 0.2
    }

    fun referenceTemperature(): Double {
        // In temperatureUnit. 15 °C applies whenever extendedProperties or its
        // referenceTemperature is null.
        return extendedProperties?.referenceTemperature
            ?: UnitConverter.convertTemperature(15.0, TemperatureUnit.CELSIUS, temperatureUnit)
    }
}
