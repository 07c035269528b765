/*
 * Stores a user-supplied table of Mach numbers and drag coefficients, and checks it when the
 * object is built. It looks up a coefficient for any Mach number. Values outside the table's range
 * are clamped to the first or last coefficient. Values inside the range are linearly interpolated
 * between the two surrounding points, which are found by binary search.
 */
package com.lordabex.lordabex.ballistic.model

import kotlinx.serialization.Serializable

/**
 * 自定义阻力表
 * 用于存储用户提供的马赫数-阻力系数数据
 *
 * @param machNumbers 马赫数数组（必须单调递增）
 * @param dragCoefficients 阻力系数数组
 */
@Serializable
data class CustomDragTable(
    val machNumbers: List<Double>,
    val dragCoefficients: List<Double>
) {
    /**
     * Requiring strictly increasing Mach values keeps every interpolation span above zero, so the
     * division never fails. Any failed check throws IllegalArgumentException.
     */
    init {
        require(machNumbers.size == dragCoefficients.size) {
            "马赫数数组和阻力系数数组长度必须相同"
        }
        require(machNumbers.size >= 2) {
            "至少需要2个数据点"
        }
        // 验证马赫数单调递增
        for (i in 1 until machNumbers.size) {
            require(machNumbers[i] > machNumbers[i - 1]) {
                "马赫数必须单调递增"
            }
        }
    }

    /**
     * 使用线性插值获取指定马赫数的阻力系数
     */
    fun getDragCoefficient(mach: Double): Double {
        // There is no extrapolation: below the first point or above the last, the end coefficient
        // is returned unchanged.
        if (mach <= machNumbers.first()) {
            return dragCoefficients.first()
        }
        if (mach >= machNumbers.last()) {
            return dragCoefficients.last()
        }

        // 二分查找
        var left = 0
        var right = machNumbers.size - 1

        // The loop keeps machNumbers[left] <= mach < machNumbers[right] and stops when the two
        // indices are adjacent.
        while (right - left > 1) {
            val mid = (left + right) / 2
            if (machNumbers[mid] <= mach) {
                left = mid
            } else {
                right = mid
            }
        }

        // 线性插值
        val t = (mach - machNumbers[left]) / (machNumbers[right] - machNumbers[left])
        // Example: for Mach [0.5, 1.0, 2.0], coefficients [0.2, 0.4, 0.3] and mach 1.5, the search
        // gives left=1 and right=2, so t=0.5 and the result is 0.4+0.5*(0.3-0.4)=0.35.
        return dragCoefficients[left] + t * (dragCoefficients[right] - dragCoefficients[left])
    }

    companion object {
        /**
         * 创建默认的自定义阻力表
         */
        fun empty(): CustomDragTable {
            // Two points with equal coefficients give a constant 0.5 at every Mach number.
            return CustomDragTable(
                machNumbers = listOf(0.0, 5.0),
                dragCoefficients = listOf(0.5, 0.5)
            )
        }
    }
}
