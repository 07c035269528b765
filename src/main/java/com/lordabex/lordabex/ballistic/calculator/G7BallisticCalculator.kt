/*
 * Computes a G7 point-mass trajectory and a summary at the target range. calculate validates the
 * input, converts it to SI units and asks calculateTrajectory for samples every 10 m. It then
 * interpolates the sample at the target distance, adds windage, spin drift and Coriolis
 * deflection, and converts the result back to the caller's units. calculateTrajectory first gets
 * the launch angle from findZeroVy, which bisects on the initial vertical speed using
 * simulateYAtRangeRK4. It then runs a fixed 1 ms RK4 integration whose derivatives come from
 * rk4Step, and keeps no state between calls.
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
import kotlin.math.sqrt

/**
 * G7 弹道计算器
 * 
 * 实现 G7 阻力模型的弹道计算
 * 包含：外弹道学 + 陀螺稳定性 + 科里奥利效应 + 风偏 + 温度修正
 */
class G7BallisticCalculator : AdvancedBallisticCalculator {
    
    /**
     * Standard gravity in m/s², applied straight down in every derivative evaluation of both
     * integrators.
     */
    private val gravity = 9.80665
    /**
     * Reference density in kg/m³; both integrators scale drag by the computed air density divided
     * by this value.
     */
    private val standardAirDensity = 1.225
    /**
     * Fixed scale factor multiplied into every drag force in rk4Step, alongside the density ratio,
     * 1/bc and the G7 drag coefficient.
     */
    private val PIR = 0.0006842224409448818
    
    /**
     * Runs on Dispatchers.Default so the thousands of RK4 steps do not block the caller's thread.
     * Any Exception thrown below becomes a failure output instead of propagating.
     */
    override suspend fun calculate(input: BallisticInput): BallisticOutput = withContext(Dispatchers.Default) {
        try {
            // Validation fails before any unit conversion, so the failure output carries the
            // original input.
            if (!validateInput(input)) {
                return@withContext BallisticOutput.failure(input, "输入参数无效")
            }
            
            // Everything below works in SI units; only the final convertToUnits call restores the
            // caller's distance and velocity units.
            val siInput = input.toSIUnits()
            val atmosphere = siInput.atmosphereModel()
            val airDensity = atmosphere.airDensity()
            
            // The integrator itself advances in 1 ms steps, so this 10 m value only controls how
            // often points are recorded.
            val trajectoryPoints = calculateTrajectory(siInput, 10.0)
            
            if (trajectoryPoints.isEmpty()) {
                return@withContext BallisticOutput.failure(input, "无法计算弹道轨迹")
            }
            
            // The values at the target are interpolated between the samples on either side of it.
            // If the flight stopped early, the last point is used instead.
            val targetPoint = trajectoryPoints.pointAt(siInput.distance)
                ?: return@withContext BallisticOutput.failure(input, "无法找到目标点")
            
            // Windage is taken at the interpolated point's own range and time, which is the last
            // point's range when the bullet stopped short.
            val windage = calculateWindage(siInput, targetPoint.range, targetPoint.time)
            // drop holds height relative to the sight line, positive above it, so the highest
            // sample has the largest drop. The list is non-empty here, so the fallback only
            // satisfies the nullable type.
            val maxHeightPoint = trajectoryPoints.maxByOrNull { it.drop } ?: targetPoint
            
            val bulletProps = siInput.bulletProperties()
            val firearmProps = siInput.firearmProperties()
            val coriolis = siInput.coriolisEffect()
            
            // Gyroscopic stability needs both bullet and firearm properties. Without either, the
            // factor is 0.0, and that value is passed to spin drift and reported as is.
            val sg = if (bulletProps != null && firearmProps != null) {
                StabilityCalculator.calculateSG(
                    twistRate = firearmProps.twistRate,
                    caliber = bulletProps.diameterInInches(),
                    bulletLength = bulletProps.lengthInInches(),
                    bulletMassGrains = bulletProps.weightInGrains(),
                    velocityMps = siInput.muzzleVelocity,
                    airDensity = airDensity
                )
            } else 0.0
            
            // Spin drift is evaluated for the time of flight to the target. A missing firearm
            // falls back to a twist rate of 10.0.
            val spinDrift = SpinDriftCalculator.calculateSpinDrift(
                twistRate = firearmProps?.twistRate ?: 10.0,
                timeOfFlight = targetPoint.time,
                stabilityFactor = sg
            )
            
            // Coriolis deflection is computed only when the effect is present and enabled. The
            // second and third values of the returned triple become the horizontal and vertical
            // parts.
            val coriolisResult = if (coriolis != null && coriolis.enabled) {
                CoriolisCalculator.calculateDeflection(
                    coriolisEffect = coriolis,
                    timeOfFlight = targetPoint.time,
                    velocity = targetPoint.velocity
                ).let { Pair(it.second, it.third) }
            } else Pair(0.0, 0.0)
            
            // The reference temperature is converted from the input's own temperature unit to
            // Celsius. The adjusted velocity is only reported and does not feed back into the
            // trajectory above.
            val tempAdjustedVelocity = TemperatureSensitivityCalculator.adjustVelocity(
                muzzleVelocity = siInput.muzzleVelocity,
                temperature = siInput.temperature,
                referenceTemp = UnitConverter.convertTemperature(input.referenceTemperature(), input.temperatureUnit, TemperatureUnit.CELSIUS),
                sensitivityPerCelsius = input.temperatureSensitivity()
            )
            
            // Base windage and trajectory points both take the WindModel's crosswind at their range.
            val totalWindage = windage + spinDrift + coriolisResult.first
            
            // Only windage combines several effects. Drop, time, velocity and energy come straight
            // from the interpolated target point, and vertical Coriolis is reported separately
            // rather than added to drop.
            val result = BallisticOutput.success(
                input = input,
                drop = targetPoint.drop,
                windage = totalWindage,
                timeOfFlight = targetPoint.time,
                impactVelocity = targetPoint.velocity,
                impactEnergy = targetPoint.energy,
                maxOrdinate = maxHeightPoint.drop,
                maxOrdinateRange = maxHeightPoint.range,
                trajectory = trajectoryPoints,
                totalSpinDrift = spinDrift,
                totalCoriolisHorizontal = coriolisResult.first,
                totalCoriolisVertical = coriolisResult.second,
                stabilityFactor = sg,
                temperatureAdjustedVelocity = tempAdjustedVelocity
            )
            
            // The output is built in SI units and converted once, using the original input's
            // distance and velocity units and extended properties.
            result.convertToUnits(input.distanceUnit, input.velocityUnit, input.extendedProperties)
            
        } catch (e: Exception) {
            // The exception message is appended to a fixed prefix; a null message appears as the
            // text null.
            BallisticOutput.failure(input, "计算错误: ${e.message}")
        }
    }
    
    /**
     * Returns the muzzle point, one point each time range passes the next mark, and a final point
     * where integration stopped. Marks follow the actual crossing: with step 10, a crossing at
     * 10.3 m sets the next mark at 20.3 m.
     */
    override suspend fun calculateTrajectory(
        input: BallisticInput,
        step: Double
    ): List<TrajectoryPoint> = withContext(Dispatchers.Default) {
        val siInput = input.toSIUnits()
        val points = mutableListOf<TrajectoryPoint>()
        
        var x = 0.0
        // The bore starts below the line of sight by the sight height, so y is height relative to
        // the sight line.
        var y = -siInput.sightHeight
        // Launch speed goes entirely into x; the upward angle is supplied only through vy from
        // findZeroVy below.
        var vx = siInput.muzzleVelocity
        var vy = 0.0
        var t = 0.0
        
        val atmosphere = siInput.atmosphereModel()
        val airDensity = atmosphere.airDensity()
        val mass = siInput.bulletMassInKg()
        val bc = siInput.ballisticCoefficient
        
        val bulletProps = siInput.bulletProperties()
        val firearmProps = siInput.firearmProperties()
        val coriolis = siInput.coriolisEffect()
        val windModel = siInput.windModel()
        
        val sg = if (bulletProps != null && firearmProps != null) {
            StabilityCalculator.calculateSG(
                twistRate = firearmProps.twistRate,
                caliber = bulletProps.diameterInInches(),
                bulletLength = bulletProps.lengthInInches(),
                bulletMassGrains = bulletProps.weightInGrains(),
                velocityMps = siInput.muzzleVelocity,
                airDensity = airDensity
            )
        } else 0.0
        
        // vy becomes the initial vertical speed that makes the path cross the sight line at the
        // zero range. With no zero range it stays 0.
        vy = findZeroVy(siInput, airDensity, bc)
        
        val speedOfSound = atmosphere.speedOfSound()
        // A non-positive speed of sound makes every Mach number 0.0 instead of dividing by it.
        val initialMach = if (speedOfSound > 0) siInput.muzzleVelocity / speedOfSound else 0.0
        // The muzzle point has zero time, windage, spin drift and Coriolis. Its speed includes the
        // vertical component from the launch angle.
        points.add(TrajectoryPoint(x, y, sqrt(vx*vx + vy*vy), UnitConverter.calculateKineticEnergy(mass, sqrt(vx*vx + vy*vy)), 0.0, 0.0, 0.0, 0.0, 0.0, initialMach, sg))
        
        // Fixed 1 ms step: at 800 m/s each step covers about 0.8 m, and the 30 s cap allows at
        // most 30,000 steps.
        val timeStep = 0.001
        val maxTime = 30.0
        // Drag scales linearly with this ratio; air denser than 1.225 kg/m³ gives a ratio above 1
        // and more drag.
        val densityRatio = airDensity / standardAirDensity
        
        var nextRangeMark = step
        val twistRate = firearmProps?.twistRate ?: 10.0
        
        // Integration ends when the bullet passes twice the requested distance, or reaches 30 s.
        while (x < siInput.distance * 2.0 && t < maxTime) {
            val v = sqrt(vx*vx + vy*vy)
            val mach = if (speedOfSound > 0) v / speedOfSound else 0.0
            // k1 is taken at the current velocity, k2 and k3 at half-step velocities, and k4 at a
            // full step. Each stage recomputes speed and Mach, so the drag coefficient follows the
            // velocity; position never enters the derivatives.
            val k1 = rk4Step(vx, vy, densityRatio, bc, siInput.temperature, v, mach)
            
            val v2x = vx + k1.accelerationX * timeStep / 2
            val v2y = vy + k1.accelerationY * timeStep / 2
            val v2 = sqrt(v2x*v2x + v2y*v2y)
            val mach2 = if (speedOfSound > 0) v2 / speedOfSound else 0.0
            val k2 = rk4Step(v2x, v2y, densityRatio, bc, siInput.temperature, v2, mach2)
            
            val v3x = vx + k2.accelerationX * timeStep / 2
            val v3y = vy + k2.accelerationY * timeStep / 2
            val v3 = sqrt(v3x*v3x + v3y*v3y)
            val mach3 = if (speedOfSound > 0) v3 / speedOfSound else 0.0
            val k3 = rk4Step(v3x, v3y, densityRatio, bc, siInput.temperature, v3, mach3)
            
            val v4x = vx + k3.accelerationX * timeStep
            val v4y = vy + k3.accelerationY * timeStep
            val v4 = sqrt(v4x*v4x + v4y*v4y)
            val mach4 = if (speedOfSound > 0) v4 / speedOfSound else 0.0
            val k4 = rk4Step(v4x, v4y, densityRatio, bc, siInput.temperature, v4, mach4)
            
            // The stages are weighted 1-2-2-1 over six. Position uses the stage velocities
            // returned in each Quad, and velocity uses the stage accelerations.
            x += (k1.velocityX + k2.velocityX * 2 + k3.velocityX * 2 + k4.velocityX) * timeStep / 6
            y += (k1.velocityY + k2.velocityY * 2 + k3.velocityY * 2 + k4.velocityY) * timeStep / 6
            vx += (k1.accelerationX + k2.accelerationX * 2 + k3.accelerationX * 2 + k4.accelerationX) * timeStep / 6
            vy += (k1.accelerationY + k2.accelerationY * 2 + 2 * k3.accelerationY + k4.accelerationY) * timeStep / 6
            
            t += timeStep
            
            // A point is recorded on the first step whose range reaches the mark, so recorded
            // ranges overshoot the mark by up to one step's travel.
            if (x >= nextRangeMark) {
                val velocity = sqrt(vx*vx + vy*vy)
                val energy = UnitConverter.calculateKineticEnergy(mass, velocity)
                val machAtPoint = if (speedOfSound > 0) velocity / speedOfSound else 0.0
                
                // Uses the WindModel built once before the loop and the lag time t − x/muzzle
                // velocity.
                val windageAtPoint = calculateWindageAtRange(siInput, x, t, windModel)
                
                val spinDrift = SpinDriftCalculator.calculateSpinDrift(
                    twistRate = twistRate,
                    timeOfFlight = t,
                    stabilityFactor = sg
                )
                
                val coriolisVal = if (coriolis != null && coriolis.enabled) {
                    CoriolisCalculator.calculateDeflection(coriolis, t, velocity).let { Pair(it.second, it.third) }
                } else Pair(0.0, 0.0)
                
                points.add(TrajectoryPoint(
                    range = x,
                    drop = y,
                    velocity = velocity,
                    energy = energy,
                    time = t,
                    windage = windageAtPoint,
                    spinDrift = spinDrift,
                    coriolisHorizontal = coriolisVal.first,
                    coriolisVertical = coriolisVal.second,
                    machNumber = machAtPoint,
                    stabilityFactor = sg
                ))
                nextRangeMark = x + step
            }
            
            // 以本步开始时的速度判断是否低于下限
            if (v < 50.0) break
        }
        
        // Adds the stopping point unless the last step already recorded it, so the list ends at
        // the final integrated range. The exact Double equality holds only when a mark was
        // recorded on that very step.
        if (points.lastOrNull()?.range != x) {
            val velocity = sqrt(vx*vx + vy*vy)
            val energy = UnitConverter.calculateKineticEnergy(mass, velocity)
            val machAtPoint = if (speedOfSound > 0) velocity / speedOfSound else 0.0
            
            val windageAtPoint = calculateWindageAtRange(siInput, x, t, windModel)
            
            val spinDrift = SpinDriftCalculator.calculateSpinDrift(
                twistRate = twistRate,
                timeOfFlight = t,
                stabilityFactor = sg
            )
            
            val coriolisVal = if (coriolis != null && coriolis.enabled) {
                CoriolisCalculator.calculateDeflection(coriolis, t, velocity).let { Pair(it.second, it.third) }
            } else Pair(0.0, 0.0)
            
            points.add(TrajectoryPoint(
                range = x,
                drop = y,
                velocity = velocity,
                energy = energy,
                time = t,
                windage = windageAtPoint,
                spinDrift = spinDrift,
                coriolisHorizontal = coriolisVal.first,
                coriolisVertical = coriolisVal.second,
                machNumber = machAtPoint,
                stabilityFactor = sg
            ))
        }
        
        points
    }
    
    /**
     * RK4 单阶段导数：位置导数（即速度）与加速度（G7 阻力 + 重力）
     */
    private fun rk4Step(
        vx: Double,
        vy: Double,
        densityRatio: Double,
        bc: Double,
        temperature: Double,
        v: Double,
        mach: Double
    ): Quad {
        // A near-zero speed would divide by zero in the direction terms, so only gravity acts
        // then.
        if (v < 1e-10) return Quad(vx, vy, 0.0, -gravity)
        
        // Drag grows with v² and falls with bc. For example, doubling bc halves the deceleration
        // at the same speed and Mach.
        val dragForce = densityRatio * (1.0 / bc) * v * v * DragTableManager.getDragCoefficient(DragModelType.G7, mach) * PIR
        
        // Drag is split along the velocity direction (vx/v, vy/v) and opposes it; gravity adds
        // only to the vertical part.
        return Quad(vx, vy, -dragForce * vx / v, -gravity - dragForce * vy / v)
    }
    
    override fun validateInput(input: BallisticInput): Boolean {
        return input.validate()
    }
    
    override fun supportedModelType(): BallisticModelType = BallisticModelType.G7
    
    private fun calculateWindage(input: BallisticInput, range: Double, timeOfFlight: Double): Double {
        // The wind model gives the crosswind at the target's range; without segments it is the
        // input's wind speed and direction.
        return calculateWindageAtRange(input, range, timeOfFlight, input.windModel())
    }
    
    /**
     * Example: a 4 m/s crosswind, 700 m range, 800 m/s muzzle velocity and 1.0 s flight give a lag
     * of 1.0 − 0.875 = 0.125 s and 0.5 m of windage. The sign follows the crosswind.
     */
    private fun calculateWindageAtRange(input: BallisticInput, range: Double, timeOfFlight: Double, windModel: WindModel): Double {
        // 使用 WindModel 获取当前距离的风速
        val crosswind = windModel.getCrosswindAt(range)
        // Lag rule: the drift grows with the delay behind a shot in vacuum, range / muzzle velocity.
        return crosswind * (timeOfFlight - range / input.muzzleVelocity)
    }
    
    /**
     * 二分法求初始垂直速度，使弹道在归零距离处高度为零
     */
    private fun findZeroVy(input: BallisticInput, airDensity: Double, bc: Double): Double {
        // A zero range of zero or less means no zeroing, and the bullet leaves level with the
        // bore.
        if (input.zeroRange <= 0) return 0.0
        
        val densityRatio = airDensity / standardAirDensity
        var minVy = 0.0
        // The search bracket spans 10% of muzzle velocity, e.g. 80 m/s at 800 m/s, on one side of
        // level.
        var maxVy = input.muzzleVelocity * 0.1
        
        // A level shot decides the bracket's side: if it is above the sight line at the zero
        // range, the bullet must leave pointing down.
        val yAtZero = simulateYAtRangeRK4(input, 0.0, input.zeroRange, densityRatio, bc, 0.001)
        
        if (yAtZero > 0) {
            minVy = -input.muzzleVelocity * 0.1
            maxVy = 0.0
        } else if (yAtZero >= -0.00001) {
            return 0.0
        } else {
            minVy = 0.0
            maxVy = input.muzzleVelocity * 0.1
        }
        
        // Up to 81 bisections. A higher initial vy gives a higher y at the zero range, so y above
        // zero lowers the upper bound and anything else raises the lower one.
        for (i in 0..80) {
            val midVy = (minVy + maxVy) / 2.0
            val y = simulateYAtRangeRK4(input, midVy, input.zeroRange, densityRatio, bc, 0.001)
            
            if (y > 0) {
                maxVy = midVy
            } else {
                minVy = midVy
            }
            
            // Stops once within 0.000001 m; otherwise 81 halvings shrink an 80 m/s bracket far
            // below any useful tolerance.
            if (abs(y) < 0.000001) break
        }
        
        // Returns the midpoint of the final bracket, not the last midVy tried.
        return (minVy + maxVy) / 2.0
    }
    
    /**
     * Runs the same RK4 scheme as calculateTrajectory but records nothing. It returns y at the
     * first step that reaches targetRange, or wherever it stopped at 10 s or below 50 m/s, so y
     * may lie up to one step's travel past the range.
     */
    private fun simulateYAtRangeRK4(
        input: BallisticInput,
        initialVy: Double,
        targetRange: Double,
        densityRatio: Double,
        bc: Double,
        timeStep: Double
    ): Double {
        var x = 0.0
        var y = -input.sightHeight
        var vx = input.muzzleVelocity
        var vy = initialVy
        var t = 0.0
        val maxTime = 10.0
        val atmosphere = input.atmosphereModel()
        val speedOfSound = atmosphere.speedOfSound()
        
        while (x < targetRange && t < maxTime) {
            val v = sqrt(vx*vx + vy*vy)
            // Speed is checked before the step, so a step starting below 50 m/s is not integrated.
            if (v < 50.0) break
            
            val mach = if (speedOfSound > 0) v / speedOfSound else 0.0
            val k1 = rk4Step(vx, vy, densityRatio, bc, input.temperature, v, mach)
            
            val v2x = vx + k1.accelerationX * timeStep / 2
            val v2y = vy + k1.accelerationY * timeStep / 2
            val v2 = sqrt(v2x*v2x + v2y*v2y)
            val mach2 = if (speedOfSound > 0) v2 / speedOfSound else 0.0
            val k2 = rk4Step(v2x, v2y, densityRatio, bc, input.temperature, v2, mach2)
            
            val v3x = vx + k2.accelerationX * timeStep / 2
            val v3y = vy + k2.accelerationY * timeStep / 2
            val v3 = sqrt(v3x*v3x + v3y*v3y)
            val mach3 = if (speedOfSound > 0) v3 / speedOfSound else 0.0
            val k3 = rk4Step(v3x, v3y, densityRatio, bc, input.temperature, v3, mach3)
            
            val v4x = vx + k3.accelerationX * timeStep
            val v4y = vy + k3.accelerationY * timeStep
            val v4 = sqrt(v4x*v4x + v4y*v4y)
            val mach4 = if (speedOfSound > 0) v4 / speedOfSound else 0.0
            val k4 = rk4Step(v4x, v4y, densityRatio, bc, input.temperature, v4, mach4)
            
            // Position uses the stage velocities directly. This equals weighting k.velocityX and
            // k.velocityY, because rk4Step always returns its input velocities there.
            x += (v2x * 2 + vx + v3x * 2 + v4x) * timeStep / 6
            y += (2 * v2y + vy + 2 * v3y + v4y) * timeStep / 6
            
            vx += (k1.accelerationX + k2.accelerationX * 2 + k3.accelerationX * 2 + k4.accelerationX) * timeStep / 6
            vy += (k1.accelerationY + k2.accelerationY * 2 + 2 * k3.accelerationY + k4.accelerationY) * timeStep / 6
            
            t += timeStep
        }
        
        return y
    }
    
    /**
     * The velocities are the position derivatives; the accelerations, the velocity derivatives.
     */
    private data class Quad(val velocityX: Double, val velocityY: Double, val accelerationX: Double, val accelerationY: Double)
    
}
