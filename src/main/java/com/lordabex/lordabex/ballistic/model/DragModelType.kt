/*
 * Serializable drag-model identifier. Each constant maps to the BallisticModelType constant of the
 * same name. The companion parses names without regard to case.
 */
package com.lordabex.lordabex.ballistic.model

import kotlinx.serialization.Serializable

/**
 * 阻力模型类型 (用于序列化)
 */
@Serializable
enum class DragModelType {
    /**
     * Serialization stores these constant names, so renaming one breaks data that was saved
     * earlier.
     */
    G1, G2, G5, G6, G7, G8, GL, RA4, CUSTOM;

    /**
     * 转换为 BallisticModelType
     */
    fun toBallisticModelType(): BallisticModelType = when (this) {
        G1 -> BallisticModelType.G1
        G2 -> BallisticModelType.G2
        G5 -> BallisticModelType.G5
        G6 -> BallisticModelType.G6
        G7 -> BallisticModelType.G7
        G8 -> BallisticModelType.G8
        GL -> BallisticModelType.GL
        RA4 -> BallisticModelType.RA4
        CUSTOM -> BallisticModelType.CUSTOM
    }

    companion object {
        /**
         * Names are upper-cased before matching, so "g7" gives G7. Any name that is not recognized
         * falls back to G1 instead of throwing.
         */
        fun fromString(name: String): DragModelType = when (name.uppercase()) {
            "G1" -> G1
            "G2" -> G2
            "G5" -> G5
            "G6" -> G6
            "G7" -> G7
            "G8" -> G8
            "GL" -> GL
            "RA4" -> RA4
            "CUSTOM" -> CUSTOM
            else -> G1
        }
    }
}
