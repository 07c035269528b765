package com.lordabex.lordabex.ballistic.calculator

import com.lordabex.lordabex.ballistic.model.BallisticInput
import com.lordabex.lordabex.ballistic.model.TrajectoryPoint

/**
 * 高级弹道计算器：另外给出按射程步长记录的弹道表
 */
interface AdvancedBallisticCalculator : BallisticCalculator {

    /**
     * Trajectory points from the muzzle, one about every step metres.
     */
    suspend fun calculateTrajectory(input: BallisticInput, step: Double): List<TrajectoryPoint>
}
