package com.lordabex.lordabex.ballistic.calculator

import com.lordabex.lordabex.ballistic.model.BallisticInput
import com.lordabex.lordabex.ballistic.model.BallisticModelType
import com.lordabex.lordabex.ballistic.model.BallisticOutput

/**
 * 弹道计算器
 */
interface BallisticCalculator {

    /**
     * Solves the shot for the input; invalid input gives a failure result, not a throw.
     */
    suspend fun calculate(input: BallisticInput): BallisticOutput

    fun validateInput(input: BallisticInput): Boolean

    fun supportedModelType(): BallisticModelType
}
