package com.lordabex.lordabex.ballistic.calculator

/**
 * 自旋漂移计算器
 *
 * 自旋漂移是由于弹丸在膛内旋转产生的陀螺效应，导致弹丸在飞行过程中
 * 产生横向偏离的现象。右旋枪管的弹丸会向右飞，左旋枪管的弹丸向左飞。
 */
object SpinDriftCalculator {

    /**
     * 计算自旋漂移量（经验公式简化版）
     *
     * 公式: Drift = 1.25 * (SG + 1.2) * (t^1.83), 单位为英寸
     * 其中 SG 是陀螺稳定因子，t 是飞行时间（秒）
     *
     * @param twistRate 枪管扭矩（正值为右旋，负值为左旋）
     * @param timeOfFlight 飞行时间（秒）
     * @param stabilityFactor 陀螺稳定因子
     * @return 自旋漂移量（米，正值为右偏，负值为左偏）
     */
    fun calculateSpinDrift(
        twistRate: Double,
        timeOfFlight: Double,
        stabilityFactor: Double = 1.5
    ): Double {
        // Non-positive time is rejected because pow of a negative base with exponent 1.83 is NaN;
        // zero twist would give zero through signum anyway.
        if (twistRate == 0.0 || timeOfFlight <= 0) return 0.0

        // 经验公式
        val driftInches = 1.25 * (stabilityFactor + 1.2) *
                         Math.pow(timeOfFlight, 1.83)

        // 方向由扭矩方向决定，并转换为米
        val sign = Math.signum(twistRate)
        // Only the sign of twistRate matters. With SG 1.5 and t = 1 s: 1.25 × 2.7 = 3.375 in, which
        // is about 0.0857 m.
        return sign * driftInches * 0.0254
    }

    /**
     * 计算更精确的自旋漂移量
     *
     * 该公式额外考虑了射程
     *
     * @param twistRate 枪管扭矩（正值为右旋，负值为左旋）
     * @param timeOfFlight 飞行时间（秒）
     * @param range 射程（米）
     * @param stabilityFactor 陀螺稳定因子
     * @param caliber 枪口口径（英寸，未参与计算）
     * @return 自旋漂移量（米）
     */
    fun calculateSpinDriftPrecise(
        twistRate: Double,
        timeOfFlight: Double,
        range: Double,
        stabilityFactor: Double = 1.5,
        caliber: Double = 0.308
    ): Double {
        // Range must be positive because a negative range would make the square root NaN.
        if (twistRate == 0.0 || timeOfFlight <= 0 || range <= 0) return 0.0

        // 方向由扭矩方向决定
        val direction = Math.signum(twistRate)

        val drift = 0.000037 * (stabilityFactor + 1.2) *
                   Math.pow(timeOfFlight, 2.17) *
                   Math.pow(range * 1.09361, 0.5) // 射程转换为码

        return direction * drift * 0.0254 // 转换为米
    }

    /**
     * 获取漂移方向描述
     */
    fun driftDirection(twistRate: Double): String {
        // Any twist that is not positive, zero included, is reported as 左.
        return if (twistRate > 0) "右" else "左"
    }
}
