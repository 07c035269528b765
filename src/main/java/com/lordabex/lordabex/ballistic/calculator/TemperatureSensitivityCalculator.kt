package com.lordabex.lordabex.ballistic.calculator

import com.lordabex.lordabex.ballistic.model.AtmosphereModel

/**
 * 温度敏感性计算器
 *
 * 弹药的温度敏感系数 (Temperature Coefficient) 描述了弹丸初速随温度变化的系数。
 */
object TemperatureSensitivityCalculator {

    /**
     * 火药剂型
     */
    enum class PowderType {
        HODGDON_H4350,
        HODGDON_RETLBO,
        VIHTAVUORI_N560,
        IMR_4350,
        RELOADING_GENERIC
    }

    /**
     * 根据温度调整初速
     *
     * 公式: ΔV = (sensitivity / 100) * baseVelocity * ΔT
     *
     * @param muzzleVelocity 基准温度下的初速（米/秒）
     * @param temperature 当前温度（摄氏度）
     * @param referenceTemp 基准温度（摄氏度）
     * @param sensitivityPerCelsius 每摄氏度的速度变化百分比 (如 0.2 表示 0.2%/°C)
     * @return 温度调整后的初速（米/秒）
     */
    fun adjustVelocity(
        muzzleVelocity: Double,
        temperature: Double,
        referenceTemp: Double = 15.0,
        sensitivityPerCelsius: Double = 0.2
    ): Double {
        // Zero or negative velocities are returned unchanged.
        if (muzzleVelocity <= 0) return muzzleVelocity

        val tempDifference = temperature - referenceTemp
        // The change is linear in ΔT. For 800 m/s at 25 °C against 15 °C at 0.2: 0.002 × 800 × 10
        // = 16, giving 816 m/s.
        val velocityChange = (sensitivityPerCelsius / 100.0) * muzzleVelocity * tempDifference

        return muzzleVelocity + velocityChange
    }

    /**
     * 估计温度变化导致的瞄准点偏移
     *
     * @param originalVelocity 原始初速（米/秒）
     * @param adjustedVelocity 温度调整后的初速（米/秒）
     * @param range 射程（米）
     * @return 估计的瞄准点偏移量（米）
     */
    fun estimatePointOfImpactShift(
        originalVelocity: Double,
        adjustedVelocity: Double,
        range: Double
    ): Double {
        if (originalVelocity <= 0 || adjustedVelocity <= 0 || range <= 0) return 0.0

        // 初速变化 -> 飞行时间变化 -> 下落量变化
        val originalTOF = range / originalVelocity
        val adjustedTOF = range / adjustedVelocity

        // A faster load flies in less time and drops less, so the shift is negative. At 1000 m,
        // 800 versus 816 m/s gives 1.2255 s against 1.25 s and a shift of about -0.297 m.
        val timeDifference = adjustedTOF - originalTOF

        // 下落量的变化 = 0.5 * g * (t₂² - t₁²)
        return timeDifference * (adjustedTOF + originalTOF) * (0.5 * AtmosphereModel.GRAVITY)
    }

    /**
     * 获取特定火药剂型的典型温度敏感系数
     */
    fun typicalSensitivity(
        powderType: PowderType
    ): Double {
        // These are percent per °C, in the units of sensitivityPerCelsius. The when is exhaustive,
        // so a new PowderType needs a branch here.
        return when (powderType) {
            PowderType.HODGDON_H4350 -> 0.12
            PowderType.HODGDON_RETLBO -> 0.08
            PowderType.VIHTAVUORI_N560 -> 0.15
            PowderType.IMR_4350 -> 0.18
            PowderType.RELOADING_GENERIC -> 0.20
        }
    }
}
