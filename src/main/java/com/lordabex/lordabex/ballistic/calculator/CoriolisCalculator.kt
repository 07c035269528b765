/*
 * Turns the acceleration and correction formulas of a CoriolisEffect into deflection figures for a
 * given flight time and speed. Each public method returns zero, or false, when the effect is
 * disabled, and the others also return zero for non-positive flight times or ranges.
 * calculateTotalDeflection is the shared core, and isSignificant and zeroShiftAtRange both feed
 * it. isSignificant passes a range of velocity times time, and zeroShiftAtRange derives the time
 * as range divided by muzzle velocity.
 */
package com.lordabex.lordabex.ballistic.calculator

import com.lordabex.lordabex.ballistic.model.CoriolisEffect

/**
 * Coriolis效应计算器
 * 计算地球自转引起的Coriolis力对弹道的影响
 */
object CoriolisCalculator {
    
    /**
     * 计算Coriolis偏移量（米）
     * @param coriolisEffect Coriolis效应参数
     * @param timeOfFlight 飞行时间（秒）
     * @param velocity 初始速度（米/秒）
     * @param azimuth 射向角度（度）
     * @return 三维偏移量（x, y, z）单位：米
     */
    fun calculateDeflection(
        coriolisEffect: CoriolisEffect,
        timeOfFlight: Double,
        velocity: Double,
        azimuth: Double = 0.0
    ): Triple<Double, Double, Double> {
        if (!coriolisEffect.enabled || timeOfFlight <= 0) {
            return Triple(0.0, 0.0, 0.0)
        }
        
        // 简化计算：使用二阶积分（匀加速度）
        
        // 射向：优先使用Coriolis参数中的方位角（当前未参与计算）
        val effectiveAzimuth = if (coriolisEffect.azimuth != 0.0) {
            coriolisEffect.azimuth
        } else {
            azimuth
        }
        
        // 计算Coriolis加速度
        val velocityVector = Triple(velocity, 0.0, 0.0) // 水平速度
        // The bullet is modelled as moving only along x at the given speed for the whole flight,
        // so the acceleration is constant and integrates in one step.
        val (ax, ay, az) = coriolisEffect.coriolisAcceleration(velocityVector)
        
        // 二阶积分：s = 0.5 * a * t²
        val deltaX = 0.5 * ax * timeOfFlight * timeOfFlight
        val deltaY = 0.5 * ay * timeOfFlight * timeOfFlight
        val deltaZ = 0.5 * az * timeOfFlight * timeOfFlight
        
        return Triple(deltaX, deltaY, deltaZ)
    }
    
    /**
     * 计算Coriolis总偏移（水平与垂直偏移的合成）
     * @return 总偏移量（米）
     */
    fun calculateTotalDeflection(
        coriolisEffect: CoriolisEffect,
        timeOfFlight: Double,
        velocity: Double,
        range: Double
    ): Double {
        if (!coriolisEffect.enabled || timeOfFlight <= 0) {
            return 0.0
        }
        
        // The lateral and vertical parts come from the CoriolisEffect model and are combined as
        // perpendicular components, so 0.03 m and 0.04 m give 0.05 m.
        val tangentialDeflection = coriolisEffect.lateralCorrection(timeOfFlight, velocity)
        val verticalDeflection = coriolisEffect.verticalCorrection(timeOfFlight, velocity)
        
        // 合成总偏移
        return Math.sqrt(
            tangentialDeflection * tangentialDeflection + 
            verticalDeflection * verticalDeflection
        )
    }
    
    /**
     * 计算水平Coriolis偏移校正
     * @return 水平偏移校正量（米）
     */
    fun horizontalDeflection(
        coriolisEffect: CoriolisEffect,
        timeOfFlight: Double,
        velocity: Double
    ): Double {
        // This is the same guard as the total, so a disabled effect reports zero lateral
        // correction whatever speed is passed.
        if (!coriolisEffect.enabled || timeOfFlight <= 0) {
            return 0.0
        }
        
        return coriolisEffect.lateralCorrection(timeOfFlight, velocity)
    }
    
    /**
     * 计算垂直Coriolis偏移校正
     * @return 垂直偏移校正量（米）
     */
    fun verticalDeflection(
        coriolisEffect: CoriolisEffect,
        timeOfFlight: Double,
        velocity: Double
    ): Double {
        if (!coriolisEffect.enabled || timeOfFlight <= 0) {
            return 0.0
        }
        
        return coriolisEffect.verticalCorrection(timeOfFlight, velocity)
    }
    
    /**
     * 判断Coriolis效应是否显著
     * @param coriolisEffect Coriolis效应参数
     * @param timeOfFlight 飞行时间（秒）
     * @param velocity 初始速度（米/秒）
     * @param thresholdMeters 显著性阈值（米）
     * @return 如果偏移量超过阈值，返回true
     */
    fun isSignificant(
        coriolisEffect: CoriolisEffect,
        timeOfFlight: Double,
        velocity: Double,
        thresholdMeters: Double = 0.1 // 默认阈值0.1米
    ): Boolean {
        if (!coriolisEffect.enabled) {
            return false
        }
        
        // Flight time is not rechecked here; a non-positive time makes calculateTotalDeflection
        // return 0, which never exceeds a non-negative threshold.
        val totalDeflection = calculateTotalDeflection(
            coriolisEffect, timeOfFlight, velocity, velocity * timeOfFlight
        )
        
        // The comparison is strict, so a deflection exactly equal to the threshold counts as not
        // significant.
        return totalDeflection > thresholdMeters
    }
    
    /**
     * 计算Coriolis效应对零点的影响
     * @param coriolisEffect Coriolis效应参数
     * @param zeroRange 零点距离（米）
     * @param muzzleVelocity 枪口初速（米/秒）
     * @return 零点偏移量（米）
     */
    fun zeroShiftAtRange(
        coriolisEffect: CoriolisEffect,
        zeroRange: Double,
        muzzleVelocity: Double
    ): Double {
        if (!coriolisEffect.enabled || zeroRange <= 0) {
            return 0.0
        }
        
        // This assumes constant speed over the zero range, so 300 m at 900 m/s gives about 0.333 s
        // of flight.
        val timeOfFlight = zeroRange / muzzleVelocity
        
        // 计算在零点距离的Coriolis偏移
        return calculateTotalDeflection(
            coriolisEffect, timeOfFlight, muzzleVelocity, zeroRange
        )
    }
}
