/*
 * Computes a drag-free trajectory in which horizontal position grows at muzzle velocity and height
 * falls under gravity alone. Because of this, velocity and energy keep their muzzle values along
 * the whole path. calculate validates the input and converts it to SI. It then gets points from
 * calculateTrajectory at least 10 m apart, interpolates at the target distance and converts the
 * result back to the caller's units. Windage is always reported as zero, and any exception raised
 * in calculate becomes a failure output carrying its message.
 */
package com.lordabex.lordabex.ballistic.calculator

import com.lordabex.lordabex.ballistic.model.BallisticInput
import com.lordabex.lordabex.ballistic.model.BallisticModelType
import com.lordabex.lordabex.ballistic.model.BallisticOutput
import com.lordabex.lordabex.ballistic.model.TrajectoryPoint
import com.lordabex.lordabex.ballistic.model.UnitConverter
import com.lordabex.lordabex.ballistic.model.pointAt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 简化弹道计算器
 * 用于快速计算或初步估算
 */
class SimpleBallisticCalculator : AdvancedBallisticCalculator {
    
    private val gravity = 9.80665  // 重力加速度 (m/s²)
    
    /**
     * This runs on Dispatchers.Default, so the stepping loop stays off the caller's thread.
     */
    override suspend fun calculate(input: BallisticInput): BallisticOutput = withContext(Dispatchers.Default) {
        try {
            // 验证输入
            if (!validateInput(input)) {
                return@withContext BallisticOutput.failure(input, "输入参数无效")
            }
            
            // 转换为国际单位制
            val inputSI = input.toSIUnits()
            
            // 计算简单弹道轨迹
            val trajectory = calculateTrajectory(inputSI, 10.0) // 10米步长
            
            if (trajectory.isEmpty()) {
                return@withContext BallisticOutput.failure(input, "无法计算弹道轨迹")
            }
            
            // 查找目标点
            // This interpolates between the recorded points on either side of the target distance.
            // If the trajectory ends short of the target, the last point is used.
            val targetPoint = trajectory.pointAt(inputSI.distance) ?: return@withContext BallisticOutput.failure(input, "无法找到目标点")
            
            // 找到最大弹道高度（下坠最小的点）
            val maxTrajectory = trajectory.maxByOrNull { -it.drop } ?: targetPoint
            // Drop is positive downward, so the highest point is the one with the smallest drop,
            // and its height is that drop negated.
            val maxHeight = -maxTrajectory.drop
            // Height only decreases in this model, so the smallest drop is the muzzle point:
            // maxOrdinate equals the sight height and its range is 0.
            val maxHeightRange = maxTrajectory.range
            
            // 创建输出结果
            val output = BallisticOutput.success(
                input = input,
                drop = targetPoint.drop,
                windage = 0.0, // 简化计算，暂不计算侧偏
                timeOfFlight = targetPoint.time,
                impactVelocity = targetPoint.velocity,
                impactEnergy = targetPoint.energy,
                maxOrdinate = maxHeight,
                maxOrdinateRange = maxHeightRange,
                trajectory = trajectory
            )
            
            // 转换回输入单位
            return@withContext output.convertToUnits(input.distanceUnit, input.velocityUnit)
        } catch (e: Exception) {
            return@withContext BallisticOutput.failure(input, "计算错误: ${e.message}")
        }
    }
    
    override suspend fun calculateTrajectory(input: BallisticInput, step: Double): List<TrajectoryPoint> = withContext(Dispatchers.Default) {
        val trajectory = mutableListOf<TrajectoryPoint>()
        
        // 转换为国际单位制
        val inputSI = input.toSIUnits()
        
        val v0 = inputSI.muzzleVelocity  // 初速度 (m/s)
        val h0 = inputSI.sightHeight     // 初始高度 (m)
        
        // 初始状态
        var x = 0.0          // 水平距离 (m)
        // y starts at the sight height, so the muzzle drop is -h0 and later drops are 0.5·g·t² −
        // h0; with h0 = 0.05 m, t = 1 s gives 4.853 m.
        var y = h0           // 垂直高度 (m)
        var t = 0.0          // 时间 (s)
        
        // 添加初始点
        val initialEnergy = UnitConverter.calculateKineticEnergy(
            inputSI.bulletMassInKg(), v0
        )
        trajectory.add(
            TrajectoryPoint(
                range = 0.0,
                drop = -h0, // 相对于视线高度的下坠
                velocity = v0,
                energy = initialEnergy,
                time = 0.0
            )
        )
        
        // 模拟弹道轨迹
        while (x < inputSI.distance * 2 && t < 30.0) {
            // The loop ends once x reaches twice the target distance or t reaches 30 s, and each
            // pass advances 0.01 s; with a distance of 0 it never runs and only the muzzle point
            // is returned.
            t += 0.01 // 时间步长
            
            // 计算当前位置（水平匀速，竖直自由落体）
            x = v0 * t
            y = h0 - 0.5 * gravity * t * t
            
            // 检查是否需要记录到弹道点
            if (x >= trajectory.last().range + step) {
                // Energy is recomputed from v0 rather than from a current speed, so it equals the
                // muzzle energy at every point.
                val currentEnergy = UnitConverter.calculateKineticEnergy(
                    inputSI.bulletMassInKg(), v0
                )
                
                trajectory.add(
                    TrajectoryPoint(
                        range = x,
                        drop = -y, // 相对于视线高度的下坠
                        velocity = v0,
                        energy = currentEnergy,
                        time = t
                    )
                )
            }
        }
        
        trajectory
    }
    
    override fun supportedModelType(): BallisticModelType {
        return BallisticModelType.SIMPLE
    }
    
    /**
     * This delegates to BallisticInput.validate, and calculate checks it before any SI conversion.
     */
    override fun validateInput(input: BallisticInput): Boolean {
        return input.validate()
    }
    
    private fun calculateWindage(input: BallisticInput, range: Double, timeOfFlight: Double): Double {
        // 简化计算器不计算风偏
        return 0.0
    }
}
