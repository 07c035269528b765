package com.lordabex.lordabex.ballistic.model

/**
 * 重量单位类型
 */
enum class WeightUnit {
    /**
     * One grain converts to 0.0647989 g through GRAINS_TO_GRAMS.
     */
    GRAINS,     // 格令（弹头重量单位）
    GRAMS,      // 克
    OUNCES      // 盎司
}
