/*
 * Models how Earth's rotation shifts a trajectory, given a latitude and firing azimuth in degrees.
 * The constructor rejects out-of-range values, while create clamps the latitude and wraps the
 * azimuth first so that it does not throw, and disabled gives an inert instance. Every calculation
 * returns zero when enabled is false. The rotation-rate components and the acceleration depend
 * only on latitude. The range and lateral corrections also scale by the cosine and sine of the
 * azimuth, and all three corrections grow with v0·t².
 */
package com.lordabex.lordabex.ballistic.model

import kotlinx.serialization.Serializable
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sign
import kotlin.math.sin

/**
 * 科里奥利效应模型
 * 分析地球自转对弹道的影响
 */
@Serializable
data class CoriolisEffect(
    val latitude: Double = 0.0, // 纬度（度，-90到90）
    val azimuth: Double = 0.0, // 射击方位角（度，0-360）
    val enabled: Boolean = false // 是否启用科里奥利效应计算
) {
    /**
     * Both ranges are closed, so an azimuth of exactly 360 passes even though the message says the
     * interval is half-open.
     */
    init {
        require(latitude in -90.0..90.0) { "纬度必须在[-90, 90]范围内" }
        require(azimuth in 0.0..360.0) { "方位角必须在[0, 360)范围内" }
    }

    /**
     * 验证参数有效性
     */
    fun validate(): Boolean {
        // Checks the same ranges as init, so any successfully constructed instance returns true.
        return latitude in -90.0..90.0 && azimuth in 0.0..360.0
    }

    /**
     * 获取纬度（弧度）
     */
    fun latitudeInRadians(): Double = latitude * PI / 180.0

    /**
     * 获取方位角（弧度）
     */
    fun azimuthInRadians(): Double = azimuth * PI / 180.0

    /**
     * 计算科里奥利参数
     * Ω_v = Ω * sin(φ)
     * Ω_h = Ω * cos(φ)
     * 其中Ω = 7.292115e-5 rad/s 是地球自转角速度
     */
    fun coriolisComponents(): Pair<Double, Double> {
        if (!enabled) {
            return Pair(0.0, 0.0)
        }

        val lat = latitudeInRadians()
        // The vertical component is zero at the equator and reaches the full rate at either pole,
        // where it is negative in the south.
        val omegaVertical = sin(lat) * EARTH_ROTATION_RATE
        val omegaHorizontal = cos(lat) * EARTH_ROTATION_RATE

        return Pair(omegaVertical, omegaHorizontal)
    }

    /**
     * 计算科里奥利加速度
     * a_cor = 2 * (Ω × v)
     * 其中v是速度向量
     */
    fun coriolisAcceleration(velocity: Triple<Double, Double, Double>): Triple<Double, Double, Double> {
        if (!enabled) {
            return Triple(0.0, 0.0, 0.0)
        }

        val (vx, vy, vz) = velocity

        val lat = latitudeInRadians()
        val omegaCos = cos(lat) * EARTH_ROTATION_RATE
        val omegaSin = sin(lat) * EARTH_ROTATION_RATE
        // With latitude 0 the sine term vanishes, so vz = 100 gives x = 2·Ω·100 ≈ 0.01458 m/s².
        val coriolisX = (vz * omegaCos - vy * omegaSin) * 2.0
        val coriolisY = omegaSin * vx * 2.0
        // At latitude 0 with vx = 800, this gives z ≈ −0.11667 m/s² and y = 0.
        val coriolisZ = -omegaCos * vx * 2.0

        return Triple(coriolisX, coriolisY, coriolisZ)
    }

    /**
     * 计算纵向距离修正
     */
    fun rangeCorrection(range: Double, timeOfFlight: Double, initialVelocity: Double): Double {
        // A non-positive flight time short-circuits to zero instead of producing a correction from
        // t².
        if (!enabled || timeOfFlight <= 0.0) {
            return 0.0
        }

        val lat = latitudeInRadians()
        val az = azimuthInRadians()

        // 科里奥利引起的纵向距离修正
        // 经验公式（简化版）：ΔX ≈ 2 * Ω * sin(φ) * cos(α) * v0 * t^2
        val correction = 2 * EARTH_ROTATION_RATE * sin(lat) * cos(az) *
                initialVelocity * timeOfFlight * timeOfFlight

        return correction
    }

    /**
     * 计算横向偏差修正
     */
    fun lateralCorrection(timeOfFlight: Double, initialVelocity: Double): Double {
        if (!enabled || timeOfFlight <= 0.0) {
            return 0.0
        }

        val lat = latitudeInRadians()
        val az = azimuthInRadians()

        // 科里奥利引起的横向偏差
        // 经验公式（简化版）：ΔZ ≈ 2 * Ω * sin(φ) * sin(α) * v0 * t^2
        val correction = 2 * EARTH_ROTATION_RATE * sin(lat) * sin(az) *
                initialVelocity * timeOfFlight * timeOfFlight

        return correction
    }

    /**
     * 计算高度修正
     */
    fun verticalCorrection(timeOfFlight: Double, initialVelocity: Double): Double {
        if (!enabled || timeOfFlight <= 0.0) {
            return 0.0
        }

        val lat = latitudeInRadians()

        // 科里奥利引起的高度修正
        // 经验公式（简化版）：Δh ≈ 2 * Ω * cos(φ) * v0 * t^2
        val correction = 2 * EARTH_ROTATION_RATE * cos(lat) *
                initialVelocity * timeOfFlight * timeOfFlight

        return correction
    }

    companion object {
        // 地球自转角速度（弧度/秒）
        const val EARTH_ROTATION_RATE = 7.292115e-5

        /**
         * 创建科里奥利效应模型
         */
        fun create(latitude: Double, azimuth: Double, enabled: Boolean = true): CoriolisEffect {
            // 将方位角规范化到0-360度范围内
            val normalizedAzimuth = azimuth % 360.0
            // Kotlin's % keeps the dividend's sign, so −30 becomes −30 and is shifted to 330,
            // while 720 becomes 0 and is kept.
            val finalAzimuth = if (normalizedAzimuth == 0.0 || normalizedAzimuth.sign == 360.0.sign) normalizedAzimuth else normalizedAzimuth + 360.0
            return CoriolisEffect(
                latitude = latitude.coerceIn(-90.0, 90.0),
                azimuth = finalAzimuth,
                enabled = enabled
            )
        }

        /**
         * 创建禁用的科里奥利效应（默认）
         */
        fun disabled(): CoriolisEffect {
            // Zero latitude and azimuth satisfy the init checks, and enabled = false makes every
            // method return zero.
            return CoriolisEffect(
                latitude = 0.0,
                azimuth = 0.0,
                enabled = false
            )
        }
    }
}
