package com.lordabex.lordabex.ballistic.model

/**
 * Supported ballistic drag models.
 */
enum class BallisticModelType {
    /**
     * Declaration order fixes each ordinal, so insert new entries only at the end.
     */
    G1,
    G7,
    SIMPLE,
    G2,
    G5,
    G6,
    G8,
    GL,
    RA4,
    CUSTOM
}
