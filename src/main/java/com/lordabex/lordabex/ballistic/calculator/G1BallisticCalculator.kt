/*
 * Computes a point-mass trajectory with the G1 drag table and reports the result at the target
 * distance. calculate converts the input to SI, gets a trajectory from calculateTrajectory, picks
 * the point at the target distance with pointAt, and adds crosswind, spin drift and Coriolis terms
 * before converting the output back to the caller's units. calculateTrajectory first finds a
 * launch vertical velocity with findZeroVy, which bisects over simulateYAtRangeRK4. It then
 * integrates with a fixed 1 ms RK4 step, and every drag evaluation goes through rk4Step. The class
 * holds only constants, so calls share no mutable state.
 */
package com.lordabex.lordabex.ballistic.calculator

import com.lordabex.lordabex.ballistic.model.BallisticInput
import com.lordabex.lordabex.ballistic.model.BallisticModelType
import com.lordabex.lordabex.ballistic.model.BallisticOutput
import com.lordabex.lordabex.ballistic.model.DragModelType
import com.lordabex.lordabex.ballistic.model.TemperatureUnit
import com.lordabex.lordabex.ballistic.model.TrajectoryPoint
import com.lordabex.lordabex.ballistic.model.UnitConverter
import com.lordabex.lordabex.ballistic.model.WindModel
import com.lordabex.lordabex.ballistic.model.pointAt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.math.abs

/**
 * G1阻力模型弹道计算器
 * 使用RK4四阶龙格-库塔法求解弹道微分方程
 */
class G1BallisticCalculator : AdvancedBallisticCalculator {
    
    /**
     * Used in rk4Step as a constant downward acceleration that does not vary with height or
     * position.
     */
    private val gravity = 9.80665 // 重力加速度 m/s²
    
    // 标准空气密度 (kg/m³) - 海平面15°C标准大气
    internal val standardAirDensity = 1.225
    
    // 枪弹系数计算常量
    private val PIR = 0.0006842224409448818
    
    override fun supportedModelType(): BallisticModelType = BallisticModelType.G1
    
    /**
     * The integration is CPU-bound, so it runs on the Default dispatcher. Any Exception thrown
     * inside is turned into a failure output rather than propagated.
     */
    override suspend fun calculate(input: BallisticInput): BallisticOutput = withContext(Dispatchers.Default) {
        try {
            // 验证输入
            if (!validateInput(input)) {
                // Failures carry the caller's original input, not the SI copy.
                return@withContext BallisticOutput.failure(input, "输入参数无效")
            }
            
            // 转换为SI单位
            val siInput = input.toSIUnits()
            
            // 计算空气密度
            val airDensity = siInput.atmosphereModel().airDensity()
            
            // 使用RK4方法计算弹道轨迹
            val trajectory = calculateTrajectory(siInput, 10.0)
            
            if (trajectory.isEmpty()) {
                return@withContext BallisticOutput.failure(input, "无法计算弹道轨迹")
            }
            
            // 找到目标距离对应的弹道点
            val targetPoint = trajectory.pointAt(siInput.distance)
                ?: return@withContext BallisticOutput.failure(input, "无法找到目标点")
            
            // 计算侧风偏移（使用简化模型）
            val windage = calculateWindage(siInput, targetPoint.range, targetPoint.time)
            
            // 计算最高弹道点
            val maxHeightPoint = trajectory.maxByOrNull { it.drop } ?: targetPoint
            
            // 计算稳定系数（基于枪管和弹丸参数）
            val bulletProps = siInput.bulletProperties()
            // Either extended property may be null; the stability factor and spin drift fall back
            // to defaults when they are missing.
            val firearmProps = siInput.firearmProperties()
            val coriolisEffect = siInput.coriolisEffect()
            
            // The same call and arguments are used in calculateTrajectory, so the reported
            // stabilityFactor equals the value stored on each trajectory point.
            val stabilityFactor = if (bulletProps != null && firearmProps != null) {
                StabilityCalculator.calculateSG(
                    twistRate = firearmProps.twistRate,
                    caliber = bulletProps.diameterInInches(),
                    bulletLength = bulletProps.lengthInInches(),
                    bulletMassGrains = bulletProps.weightInGrains(),
                    velocityMps = siInput.muzzleVelocity,
                    airDensity = airDensity
                )
            } else {
                0.0
            }
            
            // 计算自旋偏移
            val spinDrift = SpinDriftCalculator.calculateSpinDrift(
                twistRate = firearmProps?.twistRate ?: 10.0,
                timeOfFlight = targetPoint.time,
                stabilityFactor = stabilityFactor
            )
            
            // Coriolis is applied only when enabled. The first component of the deflection, along
            // the line of fire, is discarded.
            val coriolisDeflection = if (coriolisEffect?.enabled == true) {
                // Deflection is computed from the time and remaining velocity at the target point,
                // not from muzzle velocity.
                val (_, coriolisWindage, elevation) = CoriolisCalculator.calculateDeflection(
                    coriolisEffect = coriolisEffect,
                    timeOfFlight = targetPoint.time,
                    velocity = targetPoint.velocity
                )
                // The first value is added into the reported windage together with crosswind and
                // spin drift. The second is reported only as totalCoriolisVertical and is not
                // added to the drop.
                Pair(coriolisWindage, elevation)
            } else {
                Pair(0.0, 0.0)
            }
            
            // 计算温度调整后的初速
            val adjustedMuzzleVelocity = TemperatureSensitivityCalculator.adjustVelocity(
                muzzleVelocity = siInput.muzzleVelocity,
                temperature = siInput.temperature,
                referenceTemp = UnitConverter.convertTemperature(input.referenceTemperature(), input.temperatureUnit, TemperatureUnit.CELSIUS),
                sensitivityPerCelsius = input.temperatureSensitivity()
            )
            
            // 构建结果
            BallisticOutput.success(
                input = input,
                drop = targetPoint.drop,
                windage = windage + spinDrift + coriolisDeflection.first,
                timeOfFlight = targetPoint.time,
                impactVelocity = targetPoint.velocity,
                impactEnergy = targetPoint.energy,
                maxOrdinate = maxHeightPoint.drop,
                maxOrdinateRange = maxHeightPoint.range,
                trajectory = trajectory,
                totalSpinDrift = spinDrift,
                totalCoriolisHorizontal = coriolisDeflection.first,
                totalCoriolisVertical = coriolisDeflection.second,
                stabilityFactor = stabilityFactor,
                temperatureAdjustedVelocity = adjustedMuzzleVelocity
            ).convertToUnits(
                distanceUnit = input.distanceUnit,
                velocityUnit = input.velocityUnit,
                extendedProperties = input.extendedProperties
            )
        } catch (e: Exception) {
            // If the exception has no message, the string template inserts the text "null".
            BallisticOutput.failure(input, "计算错误: ${e.message}")
        }
    }
    
    override fun validateInput(input: BallisticInput): Boolean {
        return input.validate()
    }
    
    /**
     * step is the spacing in metres between recorded points; calculate passes 10.0. Integration
     * stops once range reaches twice the target distance, after 30 s of simulated time, or after
     * the speed falls below 50 m/s, whichever comes first.
     */
    override suspend fun calculateTrajectory(input: BallisticInput, step: Double): List<TrajectoryPoint> = withContext(Dispatchers.Default) {
        val siInput = input.toSIUnits()
        val trajectory = mutableListOf<TrajectoryPoint>()
        
        // 物理常量
        val dt = 0.001 // 时间步长（秒）
        
        // 初始条件
        var x = 0.0                   // 水平位置 (m)
        // Starting below the line of sight by the sight height means drop is measured from the
        // line of sight, and 0 means the bullet is on it.
        var y = -siInput.sightHeight  // 垂直位置 (m)
        // vy is replaced by the zeroing velocity below, so the launch speed is slightly above
        // muzzle velocity. For example, 800 m/s with vy 2 m/s gives about 800.0025 m/s.
        var vx = siInput.muzzleVelocity // 水平速度 (m/s)
        var vy = 0.0                  // 垂直速度 (m/s) - 初始假设水平发射
        
        // 环境参数
        val atmosphere = siInput.atmosphereModel()
        val airDensity = atmosphere.airDensity()
        // Drag scales linearly with this ratio. Standard density gives 1.0, and 1.1 kg/m³ gives
        // about 0.898.
        val densityRatio = airDensity / standardAirDensity
        // The mass is used only to compute energy for the recorded points; the equations of motion
        // do not depend on it.
        val bulletMassKg = siInput.bulletMassInKg()
        val ballisticCoefficient = siInput.ballisticCoefficient
        
        // 扩展参数
        val bulletProps = siInput.bulletProperties()
        val firearmProps = siInput.firearmProperties()
        val coriolisEffect = siInput.coriolisEffect()
        // The wind profile is read once and then queried at each recorded range.
        val windModel = siInput.windModel()
        
        // 计算稳定系数
        val stabilityFactor = if (bulletProps != null && firearmProps != null) {
            StabilityCalculator.calculateSG(
                twistRate = firearmProps.twistRate,
                caliber = bulletProps.diameterInInches(),
                bulletLength = bulletProps.lengthInInches(),
                bulletMassGrains = bulletProps.weightInGrains(),
                velocityMps = siInput.muzzleVelocity,
                airDensity = airDensity
            )
        } else {
            0.0
        }
        
        // 调整垂直速度以考虑归零
        val zeroVy = findZeroVy(siInput, airDensity, ballisticCoefficient)
        // findZeroVy simulates from the same start height and muzzle vx with the same 1 ms step
        // and the same rk4Step. Because of this, the trajectory crosses y≈0 near the zero range.
        vy = zeroVy
        
        // If the speed of sound is not positive, Mach 0 is passed to the drag table at every
        // stage.
        val speedOfSound = atmosphere.speedOfSound()
        
        // 初始速度与初始马赫数（按初速计算）
        var speed = kotlin.math.sqrt(vx * vx + vy * vy)
        var mach = if (speedOfSound > 0) siInput.muzzleVelocity / speedOfSound else 0.0
        var time = 0.0
        var range = 0.0
        
        // 添加初始点
        trajectory.add(TrajectoryPoint(
            range = 0.0,
            drop = y,
            velocity = speed,
            energy = UnitConverter.calculateKineticEnergy(bulletMassKg, speed),
            time = 0.0,
            windage = 0.0,
            spinDrift = 0.0,
            coriolisHorizontal = 0.0,
            coriolisVertical = 0.0,
            machNumber = mach,
            stabilityFactor = stabilityFactor
        ))
        
        // RK4主循环
        while (range < siInput.distance * 2 && time < 30.0) {
            // The speed at the start of the step feeds k1 and also the 50 m/s check at the loop's
            // end. The step that takes the speed below 50 m/s therefore does not stop the loop,
            // and exactly one more step runs.
            speed = kotlin.math.sqrt(vx * vx + vy * vy)
            mach = if (speedOfSound > 0) speed / speedOfSound else 0.0
            
            // RK4积分
            val k1 = rk4Step(vx, vy, densityRatio, ballisticCoefficient, siInput.temperature, speed, mach)
            
            // Drag depends only on velocity, so each stage needs only a trial velocity. k2 uses
            // the velocity advanced half a step along k1's acceleration.
            val k2Vx = vx + dt * k1.accelerationX / 2
            val k2Vy = vy + dt * k1.accelerationY / 2
            val k2Speed = kotlin.math.sqrt(k2Vx * k2Vx + k2Vy * k2Vy)
            val k2 = rk4Step(k2Vx, k2Vy, densityRatio, ballisticCoefficient, siInput.temperature, k2Speed, if (speedOfSound > 0) k2Speed / speedOfSound else 0.0)
            
            val k3Vx = vx + dt * k2.accelerationX / 2
            val k3Vy = vy + dt * k2.accelerationY / 2
            val k3Speed = kotlin.math.sqrt(k3Vx * k3Vx + k3Vy * k3Vy)
            val k3 = rk4Step(k3Vx, k3Vy, densityRatio, ballisticCoefficient, siInput.temperature, k3Speed, if (speedOfSound > 0) k3Speed / speedOfSound else 0.0)
            
            // k4 uses a full step along k3's acceleration.
            val k4Vx = vx + dt * k3.accelerationX
            val k4Vy = vy + dt * k3.accelerationY
            val k4Speed = kotlin.math.sqrt(k4Vx * k4Vx + k4Vy * k4Vy)
            val k4 = rk4Step(k4Vx, k4Vy, densityRatio, ballisticCoefficient, siInput.temperature, k4Speed, if (speedOfSound > 0) k4Speed / speedOfSound else 0.0)
            
            // The weights are 1:2:2:1 over dt/6. Position is advanced with the stage velocities,
            // so x and y move by the RK4 average velocity over the step.
            x += (k1.velocityX + k2.velocityX * 2 + k3.velocityX * 2 + k4.velocityX) * dt / 6
            y += (k1.velocityY + k2.velocityY * 2 + k3.velocityY * 2 + k4.velocityY) * dt / 6
            vx += (k1.accelerationX + k2.accelerationX * 2 + k3.accelerationX * 2 + k4.accelerationX) * dt / 6
            vy += (k1.accelerationY + k2.accelerationY * 2 + k3.accelerationY * 2 + k4.accelerationY) * dt / 6
            
            // Range is horizontal distance only, measured along the horizontal line of sight.
            range = x
            time += dt
            
            // 按步长间隔记录轨迹点
            if (range >= trajectory.last().range + step) {
                // Recorded values are taken after the step. A point is added at the first step
                // that passes the last recorded range plus step, so points drift slightly past
                // exact multiples; at 800 m/s one step covers about 0.8 m.
                val currentSpeed = kotlin.math.sqrt(vx * vx + vy * vy)
                val currentMach = if (speedOfSound > 0) currentSpeed / speedOfSound else 0.0
                // Windage comes from the wind profile at the current range, multiplied by the lag
                // behind a shot in vacuum.
                val windage = calculateWindageAtRange(siInput, range, time, windModel)
                // Spin drift is recomputed from the total elapsed time, so it is a cumulative
                // value, not a per-step increment.
                val spinDrift = SpinDriftCalculator.calculateSpinDrift(
                    twistRate = firearmProps?.twistRate ?: 10.0,
                    timeOfFlight = time,
                    stabilityFactor = stabilityFactor
                )
                
                // Coriolis for each point uses that point's elapsed time and current speed.
                val coriolis = if (coriolisEffect?.enabled == true) {
                    val (_, horizontal, vertical) = CoriolisCalculator.calculateDeflection(coriolisEffect, time, currentSpeed)
                    Pair(horizontal, vertical)
                } else {
                    Pair(0.0, 0.0)
                }
                
                trajectory.add(TrajectoryPoint(
                    range = range,
                    drop = y,
                    velocity = currentSpeed,
                    energy = UnitConverter.calculateKineticEnergy(bulletMassKg, currentSpeed),
                    time = time,
                    windage = windage,
                    spinDrift = spinDrift,
                    coriolisHorizontal = coriolis.first,
                    coriolisVertical = coriolis.second,
                    machNumber = currentMach,
                    stabilityFactor = stabilityFactor
                ))
            }
            
            // 以本步开始时的速度判断是否终止
            if (speed < 50.0) break
        }
        
        // 确保添加最后一个点
        if (trajectory.lastOrNull()?.range != range) {
            // The trajectory ends at the last integrated position, even when the loop stopped
            // between recording intervals. The values here are computed the same way as in the
            // loop.
            speed = kotlin.math.sqrt(vx * vx + vy * vy)
            mach = if (speedOfSound > 0) speed / speedOfSound else 0.0
            val windage = calculateWindageAtRange(siInput, range, time, windModel)
            val spinDrift = SpinDriftCalculator.calculateSpinDrift(
                twistRate = firearmProps?.twistRate ?: 10.0,
                timeOfFlight = time,
                stabilityFactor = stabilityFactor
            )
            val coriolis = if (coriolisEffect?.enabled == true) {
                val (_, horizontal, vertical) = CoriolisCalculator.calculateDeflection(coriolisEffect, time, speed)
                Pair(horizontal, vertical)
            } else {
                Pair(0.0, 0.0)
            }
            
            trajectory.add(TrajectoryPoint(
                range = range,
                drop = y,
                velocity = speed,
                energy = UnitConverter.calculateKineticEnergy(bulletMassKg, speed),
                time = time,
                windage = windage,
                spinDrift = spinDrift,
                coriolisHorizontal = coriolis.first,
                coriolisVertical = coriolis.second,
                machNumber = mach,
                stabilityFactor = stabilityFactor
            ))
        }
        
        // The list always begins with the range 0 point, followed by points in increasing range.
        trajectory
    }
    
    // RK4辅助数据类：四元组（速度分量与加速度分量）
    internal data class Quad(val velocityX: Double, val velocityY: Double, val accelerationX: Double, val accelerationY: Double)
    
    // 计算侧风偏移（简化模型）
    private fun calculateWindage(input: BallisticInput, range: Double, timeOfFlight: Double): Double {
        // 风模型给出目标距离处的侧风（单段风由风速与风向构成）
        return calculateWindageAtRange(input, range, timeOfFlight, input.windModel())
    }
    
    // 带风剖面的风偏计算
    private fun calculateWindageAtRange(
        input: BallisticInput,
        range: Double,
        timeOfFlight: Double,
        windModel: WindModel
    ): Double {
        // 获取当前距离的风速
        val crosswind = windModel.getCrosswindAt(range)
        
        // 风偏 = 侧风分量 * (飞行时间 - 真空飞行时间)，即滞后时间法
        return crosswind * (timeOfFlight - range / input.muzzleVelocity)
    }
    
    // 找到使弹丸在零距离零高度的初始垂直速度
    internal fun findZeroVy(siInput: BallisticInput, airDensity: Double, bc: Double): Double {
        // With no zero range the launch is level, and drop is then just fall below the line of
        // sight.
        if (siInput.zeroRange <= 0) return 0.0
        
        val densityRatio = airDensity / standardAirDensity
        var vyLow = 0.0
        // The default bracket is [0, 0.1·v0]; at 800 m/s this is [0, 80] m/s. If the needed vy
        // lies outside the bracket, bisection converges to the bracket's edge.
        var vyHigh = siInput.muzzleVelocity * 0.1 // 最大垂直速度不超过10%水平速度
        
        // 检查水平发射时在零距离处的高度
        val yAtZeroLevel = simulateYAtRangeRK4(siInput, 0.0, siInput.zeroRange, densityRatio, bc, 0.001)
        // A level shot that is already above the line of sight at the zero range flips the bracket
        // to [-0.1·v0, 0].
        if (yAtZeroLevel > 0) {
            // 水平发射打高了，向下搜索
            vyLow = -siInput.muzzleVelocity * 0.1
            vyHigh = 0.0
        } else if (yAtZeroLevel >= -0.00001) {
            return 0.0
        }
        
        // 二分查找垂直速度
        for (i in 0 until 81) {
            // Height at the zero range rises with vy, so a result above zero lowers the upper
            // bound and anything else raises the lower one. 81 halvings shrink an 80 m/s bracket
            // far below any meaningful precision.
            val vyMid = (vyLow + vyHigh) / 2.0
            val y = simulateYAtRangeRK4(siInput, vyMid, siInput.zeroRange, densityRatio, bc, 0.001)
            
            if (y > 0) {
                vyHigh = vyMid
            } else {
                vyLow = vyMid
            }
            
            // Stops early once the height miss is under a micrometre.
            if (abs(y) < 1e-6) break
        }
        
        // Returns the midpoint of the final bracket rather than the last vyMid that was tried.
        return (vyLow + vyHigh) / 2.0
    }
    
    // RK4辅助：在指定水平距离处模拟垂直位置
    private fun simulateYAtRangeRK4(siInput: BallisticInput, initialVy: Double, targetRange: Double, densityRatio: Double, bc: Double, dt: Double): Double {
        var y = -siInput.sightHeight
        var vx = siInput.muzzleVelocity
        var vy = initialVy
        var x = 0.0
        var time = 0.0
        
        val speedOfSound = siInput.atmosphereModel().speedOfSound()
        
        // y is returned after the first step that reaches targetRange, so it can be sampled up to
        // one step (about v·dt) past the range. If the time or speed limit ends the loop first, y
        // at a shorter range is returned and bisection treats it like any other height.
        while (x < targetRange && time < 10.0) {
            
            val speed = kotlin.math.sqrt(vx * vx + vy * vy)
            // Unlike the main loop, this check comes before the step, so no step is integrated
            // below 50 m/s.
            if (speed < 50.0) break
            
            val mach = if (speedOfSound > 0) speed / speedOfSound else 0.0
            
            val k1 = rk4Step(vx, vy, densityRatio, bc, siInput.temperature, speed, mach)
            
            val k2Vx = vx + k1.accelerationX * dt / 2
            val k2Vy = vy + k1.accelerationY * dt / 2
            val k2Speed = kotlin.math.sqrt(k2Vx * k2Vx + k2Vy * k2Vy)
            val k2 = rk4Step(k2Vx, k2Vy, densityRatio, bc, siInput.temperature, k2Speed, if (speedOfSound > 0) k2Speed / speedOfSound else 0.0)
            
            val k3Vx = vx + k2.accelerationX * dt / 2
            val k3Vy = vy + k2.accelerationY * dt / 2
            val k3Speed = kotlin.math.sqrt(k3Vx * k3Vx + k3Vy * k3Vy)
            val k3 = rk4Step(k3Vx, k3Vy, densityRatio, bc, siInput.temperature, k3Speed, if (speedOfSound > 0) k3Speed / speedOfSound else 0.0)
            
            val k4Vx = vx + k3.accelerationX * dt
            val k4Vy = vy + k3.accelerationY * dt
            val k4Speed = kotlin.math.sqrt(k4Vx * k4Vx + k4Vy * k4Vy)
            val k4 = rk4Step(k4Vx, k4Vy, densityRatio, bc, siInput.temperature, k4Speed, if (speedOfSound > 0) k4Speed / speedOfSound else 0.0)
            
            x += (k1.velocityX + k2.velocityX * 2 + k3.velocityX * 2 + k4.velocityX) * dt / 6
            y += (k1.velocityY + k2.velocityY * 2 + k3.velocityY * 2 + k4.velocityY) * dt / 6
            vx += (k1.accelerationX + k2.accelerationX * 2 + k3.accelerationX * 2 + k4.accelerationX) * dt / 6
            vy += (k1.accelerationY + k2.accelerationY * 2 + k3.accelerationY * 2 + k4.accelerationY) * dt / 6
            time += dt
        }
        
        return y
    }
    
    // RK4单步辅助函数
    internal fun rk4Step(vx: Double, vy: Double, densityRatio: Double, bc: Double, temperature: Double, speed: Double, mach: Double): Quad {
        // Near zero speed the direction of travel is undefined, so only gravity is applied and the
        // division by speed below is avoided.
        if (speed < 1e-10) return Quad(vx, vy, 0.0, -gravity)
        
        val rawDragCoeff = DragTableManager.getDragCoefficient(DragModelType.G1, mach)
        // This is the drag deceleration along the direction of travel. For example, with
        // densityRatio 1, bc 0.5, speed 800 m/s and a coefficient of 0.3, it is 1·2·640000·0.3·PIR
        // ≈ 262.7 m/s².
        val dragForce = densityRatio * (1.0 / bc) * speed * speed * rawDragCoeff * PIR
        // Drag opposes velocity, so each component is scaled by that component's share of the
        // speed. Gravity acts only on the vertical component.
        val ax = -dragForce * vx / speed
        val ay = -gravity - dragForce * vy / speed
        return Quad(vx, vy, ax, ay)
    }
}
