package com.lordabex.lordabex.ballistic.calculator

import com.lordabex.lordabex.ballistic.model.AtmosphereModel

/**
 * 陀螺稳定因子计算器
 *
 * 稳定因子 (Stability Factor, SG) 衡量弹丸在飞行中的陀螺稳定性。
 * SG 达到 1.5 及以上视为稳定。
 */
object StabilityCalculator {

    /**
     * 计算陀螺稳定因子 (Miller 公式)
     *
     * SG = (30 * M) / (D³ * l * (l² + 1) * t²)
     *
     * 其中:
     * - M = 弹丸质量（格令）
     * - D = 弹丸口径（英寸）
     * - l = 弹丸长径比（长度 / 口径）
     * - t = 扭矩（口径倍数，即扭矩 / D）
     *
     * 结果再乘以速度修正和空气密度修正。
     *
     * @param twistRate 枪管扭矩（英寸/转，如 10 表示 1:10）
     * @param caliber 弹丸口径（英寸）
     * @param bulletLength 弹丸长度（英寸）
     * @param bulletMassGrains 弹丸质量（格令）
     * @param velocityMps 初速度（米/秒，用于速度修正，可选）
     * @param airDensity 空气密度（kg/m³，可选，用于密度修正）
     * @return 稳定因子 SG
     */
    fun calculateSG(
        twistRate: Double,
        caliber: Double,
        bulletLength: Double,
        bulletMassGrains: Double,
        velocityMps: Double = 800.0,
        airDensity: Double = AtmosphereModel.STANDARD_AIR_DENSITY // 标准大气压下的空气密度
    ): Double {
        // This guards the two divisions by caliber. Twist is taken as abs below, so left-hand and
        // right-hand barrels give the same SG.
        if (twistRate == 0.0 || caliber == 0.0) return 0.0

        // 扭矩换算为口径倍数
        val twistInCalibers = Math.abs(twistRate) / caliber

        // 长径比
        val lengthCaliberRatio = bulletLength / caliber

        // Miller 公式（基于英制单位）
        if (twistInCalibers == 0.0) return 0.0
        // The velocity and density corrections are multiplied in afterwards. For 800 m/s: 800 /
        // 0.3048 = 2624.7 ft/s, 2624.7 / 2800 = 0.9374, and its cube root is about 0.979.
        val sg = (30.0 * bulletMassGrains) /
                 (Math.pow(caliber, 3.0) *
                  lengthCaliberRatio *
                  (Math.pow(lengthCaliberRatio, 2.0) + 1.0) *
                  Math.pow(twistInCalibers, 2.0))

        // 速度修正（以 2800 英尺/秒为基准）
        val velocityCorrection = Math.pow(velocityMps / 0.3048 / 2800.0, 1.0 / 3.0)

        // 温度/气压修正（密度相关）
        val densityCorrection = AtmosphereModel.STANDARD_AIR_DENSITY / airDensity

        return sg * velocityCorrection * densityCorrection
    }

    /**
     * 计算所需扭矩以获得目标稳定因子
     *
     * @param targetSG 目标稳定因子
     * @param caliber 弹丸口径（英寸）
     * @param bulletLength 弹丸长度（英寸）
     * @param bulletMassGrains 弹丸质量（格令）
     * @return 所需的扭矩（英寸/转）
     */
    fun calculateRequiredTwist(
        caliber: Double,
        bulletLength: Double,
        bulletMassGrains: Double,
        targetSG: Double = 1.5
    ): Double {
        // A zero caliber is not guarded here, so the result becomes NaN.
        val lengthCaliberRatio = bulletLength / caliber

        // 从 Miller 公式反推
        val numerator = 30.0 * bulletMassGrains
        val denominator = Math.pow(caliber, 3.0) *
                         lengthCaliberRatio *
                         (Math.pow(lengthCaliberRatio, 2.0) + 1.0) *
                         targetSG

        // The velocity and density corrections are left out, so calculateSG reproduces targetSG
        // only near 2800 ft/s and 1.225 kg/m³.
        val twistCalibersNeeded = Math.sqrt(numerator / denominator)
        return twistCalibersNeeded * caliber
    }

    /**
     * 稳定性等级评估
     *
     * @return 稳定性描述
     */
    fun stabilityRating(sg: Double): String {
        // Branches are tested in order, so each bound is exclusive. An SG of exactly 1.5 rates as
        // 稳定, matching isStable. NaN falls through to else.
        return when {
            sg < 1.0 -> "不稳定（无法精确射击）"
            sg < 1.5 -> "临界稳定（精度不可靠）"
            sg < 2.0 -> "稳定（适合精确射击）"
            sg < 3.0 -> "非常稳定（优秀精度）"
            else -> "过度稳定（可能影响精度）"
        }
    }

    /**
     * 弹道稳定性判断
     *
     * @return true 表示弹丸在飞行过程中稳定
     */
    fun isStable(sg: Double): Boolean = sg >= 1.5
}
