/*
 * Computes a point-mass trajectory for one drag model, or a custom drag table, and builds a full
 * ballistic result from it. calculate converts the input to SI units, asks calculateTrajectory for
 * points about every 10 m, and picks the point at the target distance. It then adds wind drift,
 * spin drift, Coriolis deflection, stability and a temperature-adjusted muzzle velocity, and
 * converts the result back to the caller's units. calculateTrajectory first calls findZeroVy,
 * which bisects on the launch vertical speed using simulateYAtRangeRK4, then integrates with
 * fourth-order Runge-Kutta steps of 1 ms. Both integrators take their derivatives from rk4Step,
 * which looks up the drag coefficient for the constructor's model and table.
 */
package com.lordabex.lordabex.ballistic.calculator

import com.lordabex.lordabex.ballistic.model.BallisticInput
import com.lordabex.lordabex.ballistic.model.BallisticModelType
import com.lordabex.lordabex.ballistic.model.BallisticOutput
import com.lordabex.lordabex.ballistic.model.CustomDragTable
import com.lordabex.lordabex.ballistic.model.DragModelType
import com.lordabex.lordabex.ballistic.model.TemperatureUnit
import com.lordabex.lordabex.ballistic.model.TrajectoryPoint
import com.lordabex.lordabex.ballistic.model.UnitConverter
import com.lordabex.lordabex.ballistic.model.pointAt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.math.abs
import kotlin.math.sqrt

/**
 * 多阻力模型弹道计算器
 * 支持多种阻力模型，以及自定义阻力曲线
 */
class MultiDragBallisticCalculator(
    private val dragModelType: DragModelType = DragModelType.G1,
    private val customDragTable: CustomDragTable? = null
) : AdvancedBallisticCalculator {
    
    /**
     * Standard gravity in m/s², applied in rk4Step as a constant downward acceleration at every
     * speed and range.
     */
    private val gravity = 9.80665
    
    /**
     * Sea-level standard density in kg/m³; local air density is divided by it, so 1.1 kg/m³ gives
     * a ratio of about 0.90 and cuts drag by about a tenth.
     */
    private val standardAirDensity = 1.225
    /**
     * Fixed factor multiplied into every drag deceleration in rk4Step, together with the drag
     * coefficient and the inverse ballistic coefficient.
     */
    private val dragAreaConstant = 0.0006842224409448818
    
    /**
     * Derived from the constructor's drag model, so a custom-table calculator reports whatever
     * CUSTOM maps to.
     */
    override fun supportedModelType(): BallisticModelType = dragModelType.toBallisticModelType()
    
    /**
     * Runs on the Default dispatcher, and every failure path, including a thrown exception,
     * returns a failure output tied to the original input.
     */
    override suspend fun calculate(input: BallisticInput): BallisticOutput = withContext(Dispatchers.Default) {
        try {
            // Validation runs on the input in the caller's units, before SI conversion.
            if (!validateInput(input)) {
                return@withContext BallisticOutput.failure(input, "输入参数无效")
            }
            
            // All later physics uses inputSI; the original input is kept for the result and its
            // unit settings.
            val inputSI = input.toSIUnits()
            
            val atmo = inputSI.atmosphereModel()
            // This density feeds only the stability factor here; calculateTrajectory derives its
            // own from the same atmosphere model.
            val airDensity = atmo.airDensity()
            
            // Points are recorded roughly every 10 m out to about twice the target distance, so
            // pointAt can normally interpolate at the target.
            val trajectory = calculateTrajectory(inputSI, step = 10.0)
            
            if (trajectory.isEmpty()) {
                return@withContext BallisticOutput.failure(input, "无法计算弹道轨迹")
            }
            
            // This interpolates between the points on either side of the distance. If the
            // trajectory stops short, the last point is used and results describe a shorter range.
            val targetPoint = trajectory.pointAt(inputSI.distance)
                ?: return@withContext BallisticOutput.failure(input, "无法找到目标点")
            
            // Drift is computed from the interpolated target point's range and time, not from the
            // windage stored in the sampled points.
            val windage = calculateWindage(inputSI, targetPoint.range, targetPoint.time)
            
            // drop holds height relative to the sight line, positive upward, so the largest value
            // is the top of the arc; with a level or downward launch this can be the muzzle point.
            val maxOrdinatePoint = trajectory.maxByOrNull { it.drop } ?: targetPoint
            
            val bulletProps = inputSI.bulletProperties()
            val firearmProps = inputSI.firearmProperties()
            val coriolisEffect = inputSI.coriolisEffect()
            
            // Stability needs both bullet and firearm data; without either it is reported as 0.0,
            // and that zero is also what spin drift receives.
            val stabilityFactor = if (bulletProps != null && firearmProps != null) {
                StabilityCalculator.calculateSG(
                    twistRate = firearmProps.twistRate,
                    caliber = bulletProps.diameterInInches(),
                    bulletLength = bulletProps.lengthInInches(),
                    bulletMassGrains = bulletProps.weightInGrains(),
                    velocityMps = inputSI.muzzleVelocity,
                    airDensity = airDensity
                )
            } else 0.0
            
            // Spin drift is still computed without firearm data, using a twist rate of 10.0.
            val twistRate = firearmProps?.twistRate ?: 10.0
            val spinDrift = SpinDriftCalculator.calculateSpinDrift(
                twistRate = twistRate,
                timeOfFlight = targetPoint.time,
                stabilityFactor = stabilityFactor
            )
            
            // Coriolis applies only when the effect is present and enabled, using the time of
            // flight and the remaining velocity at the target.
            val (coriolisHorizontal, coriolisVertical) = if (coriolisEffect != null && coriolisEffect.enabled) {
                val coriolis = CoriolisCalculator.calculateDeflection(
                    coriolisEffect = coriolisEffect,
                    timeOfFlight = targetPoint.time,
                    velocity = targetPoint.velocity
                )
                // The second and third Triple components are the horizontal and vertical
                // deflection. The first, along the line of fire, is not used.
                Pair(coriolis.second, coriolis.third)
            } else Pair(0.0, 0.0)
            
            // Reported only: the trajectory was integrated with the unadjusted muzzle velocity.
            // The reference temperature comes from the original input and is converted from its
            // own unit to Celsius.
            val temperatureAdjustedVelocity = TemperatureSensitivityCalculator.adjustVelocity(
                muzzleVelocity = inputSI.muzzleVelocity,
                temperature = inputSI.temperature,
                referenceTemp = UnitConverter.convertTemperature(input.referenceTemperature(), input.temperatureUnit, TemperatureUnit.CELSIUS),
                sensitivityPerCelsius = input.temperatureSensitivity()
            )
            
            // Total windage sums wind drift, spin drift and the horizontal Coriolis term; the
            // vertical Coriolis term is reported separately and is not added to drop.
            val output = BallisticOutput.success(
                input = input,
                drop = targetPoint.drop,
                windage = windage + spinDrift + coriolisHorizontal,
                timeOfFlight = targetPoint.time,
                impactVelocity = targetPoint.velocity,
                impactEnergy = targetPoint.energy,
                maxOrdinate = maxOrdinatePoint.drop,
                maxOrdinateRange = maxOrdinatePoint.range,
                trajectory = trajectory,
                totalSpinDrift = spinDrift,
                totalCoriolisHorizontal = coriolisHorizontal,
                totalCoriolisVertical = coriolisVertical,
                stabilityFactor = stabilityFactor,
                temperatureAdjustedVelocity = temperatureAdjustedVelocity
            )
            
            // Converts the SI results back to the distance and velocity units the caller used.
            output.convertToUnits(input.distanceUnit, input.velocityUnit, input.extendedProperties)
        } catch (e: Exception) {
            // Any exception becomes a failure carrying its message instead of propagating.
            BallisticOutput.failure(input, "计算错误: ${e.message}")
        }
    }
    
    /**
     * step is a range spacing in metres, compared against the SI range x; the input is converted
     * to SI again here.
     */
    override suspend fun calculateTrajectory(
        input: BallisticInput,
        step: Double
    ): List<TrajectoryPoint> = withContext(Dispatchers.Default) {
        val inputSI = input.toSIUnits()
        val trajectory = mutableListOf<TrajectoryPoint>()
        
        // x is downrange distance and y is height relative to the sight line, so the bore starts
        // sightHeight below it.
        var x = 0.0
        var y = -inputSI.sightHeight
        var vx = inputSI.muzzleVelocity
        var vy = 0.0
        var time = 0.0
        
        val atmo = inputSI.atmosphereModel()
        val airDensity = atmo.airDensity()
        
        val bulletMass = inputSI.bulletMassInKg()
        val ballisticCoefficient = inputSI.ballisticCoefficient
        val bulletProps = inputSI.bulletProperties()
        val firearmProps = inputSI.firearmProperties()
        val coriolisEffect = inputSI.coriolisEffect()
        val windModel = inputSI.windModel()
        
        // Computed once from muzzle speed and copied unchanged into every recorded point.
        val stabilityFactor = if (bulletProps != null && firearmProps != null) {
            StabilityCalculator.calculateSG(
                twistRate = firearmProps.twistRate,
                caliber = bulletProps.diameterInInches(),
                bulletLength = bulletProps.lengthInInches(),
                bulletMassGrains = bulletProps.weightInGrains(),
                velocityMps = inputSI.muzzleVelocity,
                airDensity = airDensity
            )
        } else 0.0
        
        // Replaces the placeholder 0.0 with the vertical speed that brings the bullet back to y =
        // 0 at the zero range; vx stays at full muzzle velocity, so launch speed slightly exceeds
        // it.
        vy = findZeroVy(inputSI, airDensity, ballisticCoefficient)
        
        val speedOfSound = atmo.speedOfSound()
        // A zero speed of sound would divide by zero, so Mach falls back to 0.0; every Mach value
        // below repeats this guard.
        val machMuzzle = if (speedOfSound > 0.0) {
            inputSI.muzzleVelocity / speedOfSound
        } else 0.0
        
        val initialVelocity = sqrt(vx * vx + vy * vy)
        val initialEnergy = UnitConverter.calculateKineticEnergy(bulletMass, initialVelocity)
        
        trajectory.add(TrajectoryPoint(
            range = 0.0,
            drop = y,
            velocity = initialVelocity,
            energy = initialEnergy,
            time = 0.0,
            windage = 0.0,
            spinDrift = 0.0,
            coriolisHorizontal = 0.0,
            coriolisVertical = 0.0,
            machNumber = machMuzzle,
            stabilityFactor = stabilityFactor
        ))
        
        // Fixed 1 ms step; at 800 m/s the bullet moves about 0.8 m per step, which bounds how far
        // a recorded point can overshoot its sampling threshold.
        val dt = 0.001
        val densityRatio = airDensity / standardAirDensity
        
        // Integration ends when range passes twice the requested distance, or after 30 s of flight.
        while (x < inputSI.distance * 2.0 && time < 30.0) {
            // Speed from before the step; this same value is tested against 50 m/s at the end of
            // the pass.
            val speed = sqrt(vx * vx + vy * vy)
            val mach = if (speedOfSound > 0.0) speed / speedOfSound else 0.0
            
            // Classic Runge-Kutta: k1 at the current velocity, k2 and k3 at half-step velocities,
            // k4 at a full step, each giving position and velocity derivatives.
            val k1 = rk4Step(vx, vy, densityRatio, ballisticCoefficient, speed, mach)
            
            val vx2 = vx + k1.accelerationX * dt / 2.0
            val vy2 = vy + k1.accelerationY * dt / 2.0
            val speed2 = sqrt(vx2 * vx2 + vy2 * vy2)
            val mach2 = if (speedOfSound > 0.0) speed2 / speedOfSound else 0.0
            val k2 = rk4Step(vx2, vy2, densityRatio, ballisticCoefficient, speed2, mach2)
            
            val vx3 = vx + k2.accelerationX * dt / 2.0
            val vy3 = vy + k2.accelerationY * dt / 2.0
            val speed3 = sqrt(vx3 * vx3 + vy3 * vy3)
            val mach3 = if (speedOfSound > 0.0) speed3 / speedOfSound else 0.0
            val k3 = rk4Step(vx3, vy3, densityRatio, ballisticCoefficient, speed3, mach3)
            
            val vx4 = vx + k3.accelerationX * dt
            val vy4 = vy + k3.accelerationY * dt
            val speed4 = sqrt(vx4 * vx4 + vy4 * vy4)
            val mach4 = if (speedOfSound > 0.0) speed4 / speedOfSound else 0.0
            val k4 = rk4Step(vx4, vy4, densityRatio, ballisticCoefficient, speed4, mach4)
            
            // Weighted 1-2-2-1 average of the four stage derivatives, divided by 6.
            x += (k1.velocityX + k2.velocityX * 2.0 + k3.velocityX * 2.0 + k4.velocityX) * dt / 6.0
            y += (k1.velocityY + k2.velocityY * 2.0 + k3.velocityY * 2.0 + k4.velocityY) * dt / 6.0
            
            vx += (k1.accelerationX + k2.accelerationX * 2.0 + k3.accelerationX * 2.0 + k4.accelerationX) * dt / 6.0
            vy += (k1.accelerationY + k2.accelerationY * 2.0 + 2.0 * k3.accelerationY + k4.accelerationY) * dt / 6.0
            
            time += dt
            
            // A point is recorded on the first step whose range reaches the last recorded range
            // plus step, so spacing is measured from the actual last point; with step 10 and 0.8 m
            // per step, a point might land at 10.4 m and the next at 20.4 m or later.
            if (x >= trajectory.last().range + step) {
                val velocity = sqrt(vx * vx + vy * vy)
                val energy = UnitConverter.calculateKineticEnergy(bulletMass, velocity)
                val machNumber = if (speedOfSound > 0.0) velocity / speedOfSound else 0.0
                
                val crosswind = windModel.getCrosswindAt(x)
                // Drift is crosswind times the lag behind a shot in vacuum, with the crosswind
                // sampled at the current range only.
                val windageOffset = crosswind * (time - x / inputSI.muzzleVelocity)
                
                // Recomputed from the total time so far, so spin drift grows along the recorded
                // points.
                val spinDrift = SpinDriftCalculator.calculateSpinDrift(
                    twistRate = firearmProps?.twistRate ?: 10.0,
                    timeOfFlight = time,
                    stabilityFactor = stabilityFactor
                )
                
                val (coriolisHorizontal, coriolisVertical) = if (coriolisEffect != null && coriolisEffect.enabled) {
                    val coriolis = CoriolisCalculator.calculateDeflection(
                        coriolisEffect = coriolisEffect,
                        timeOfFlight = time,
                        velocity = velocity
                    )
                    Pair(coriolis.second, coriolis.third)
                } else Pair(0.0, 0.0)
                
                trajectory.add(TrajectoryPoint(
                    range = x,
                    drop = y,
                    velocity = velocity,
                    energy = energy,
                    time = time,
                    windage = windageOffset,
                    spinDrift = spinDrift,
                    coriolisHorizontal = coriolisHorizontal,
                    coriolisVertical = coriolisVertical,
                    machNumber = machNumber,
                    stabilityFactor = stabilityFactor
                ))
            }
            
            // Stops once speed falls below 50 m/s, after any point for this pass has been
            // recorded.
            if (speed < 50.0) break
        }
        
        // Adds the final state unless the last pass already recorded it; in that case x and the
        // stored range are the same value, so the exact comparison holds.
        if (trajectory.lastOrNull()?.range != x) {
            val velocity = sqrt(vx * vx + vy * vy)
            val energy = UnitConverter.calculateKineticEnergy(bulletMass, velocity)
            val machNumber = if (speedOfSound > 0.0) velocity / speedOfSound else 0.0
            
            val crosswind = windModel.getCrosswindAt(x)
            val windageOffset = crosswind * (time - x / inputSI.muzzleVelocity)
            
            val spinDrift = SpinDriftCalculator.calculateSpinDrift(
                twistRate = firearmProps?.twistRate ?: 10.0,
                timeOfFlight = time,
                stabilityFactor = stabilityFactor
            )
            
            val (coriolisHorizontal, coriolisVertical) = if (coriolisEffect != null && coriolisEffect.enabled) {
                val coriolis = CoriolisCalculator.calculateDeflection(
                    coriolisEffect = coriolisEffect,
                    timeOfFlight = time,
                    velocity = velocity
                )
                Pair(coriolis.second, coriolis.third)
            } else Pair(0.0, 0.0)
            
            trajectory.add(TrajectoryPoint(
                range = x,
                drop = y,
                velocity = velocity,
                energy = energy,
                time = time,
                windage = windageOffset,
                spinDrift = spinDrift,
                coriolisHorizontal = coriolisHorizontal,
                coriolisVertical = coriolisVertical,
                machNumber = machNumber,
                stabilityFactor = stabilityFactor
            ))
        }
        
        // The list always contains at least the muzzle point.
        trajectory
    }
    
    /**
     * 单次求导：返回速度分量与加速度分量（阻力 + 重力）
     */
    private fun rk4Step(
        vx: Double,
        vy: Double,
        densityRatio: Double,
        bc: Double,
        v: Double,
        mach: Double
    ): Quad {
        // Avoids dividing by v below; at near-zero speed only gravity acts.
        if (v < 1e-10) {
            return Quad(vx, vy, 0.0, -gravity)
        }
        // Drag deceleration scales with speed squared and the density ratio and inversely with the
        // ballistic coefficient; at the same Mach, doubling speed quadruples it.
        val drag = 1.0 / bc * densityRatio * v * v *
            DragTableManager.getDragCoefficient(dragModelType, mach, customDragTable) * dragAreaConstant
        // Drag is split along the velocity direction so it always opposes motion; gravity acts
        // only on the vertical component.
        return Quad(vx, vy, -drag * vx / v, -gravity - drag * vy / v)
    }
    
    override fun validateInput(input: BallisticInput): Boolean = input.validate()

    private fun calculateWindage(input: BallisticInput, range: Double, timeOfFlight: Double): Double {
        // The wind model gives the crosswind at the target's range; without segments it is the
        // input's wind speed and direction (degrees, 90° a full crosswind). The drift is that
        // crosswind times the lag behind a shot in vacuum, range / muzzle velocity.
        val crosswind = input.windModel().getCrosswindAt(range)
        // Example: 1.2 s to 600 m with 800 m/s muzzle velocity gives a lag of 0.45 s; a 3 m/s
        // crosswind then drifts the bullet 1.35 m.
        return crosswind * (timeOfFlight - range / input.muzzleVelocity)
    }
    
    /**
     * 二分法求初始竖直速度，使弹丸在归零距离处回到瞄准线
     */
    private fun findZeroVy(siInput: BallisticInput, airDensity: Double, bc: Double): Double {
        // Without a zero range the bore is left level.
        if (siInput.zeroRange <= 0.0) {
            return 0.0
        }
        val densityRatio = airDensity / standardAirDensity
        // The search bracket spans 10% of muzzle velocity in vertical speed, so up to 80 m/s for
        // 800 m/s.
        var high = siInput.muzzleVelocity * 0.1
        // With vy = 0 the height can only fall from -sightHeight, so it ends above the line only
        // when -sightHeight is positive; then the bracket moves to downward speeds.
        val yAtZero = simulateYAtRangeRK4(siInput, 0.0, siInput.zeroRange, densityRatio, bc, 0.001)
        var low: Double
        if (yAtZero > 0.0) {
            low = -siInput.muzzleVelocity * 0.1
            high = 0.0
        } else {
            // Already within 10 µm below the line, so no correction is made.
            if (yAtZero >= -1e-5) {
                return 0.0
            }
            low = 0.0
        }
        // 81 halvings shrink an 80 m/s bracket far below floating-point resolution; the loop ends
        // early once the height at the zero range is within 1e-6 m.
        for (i in 0 until 81) {
            val mid = (low + high) / 2.0
            val yAtRange = simulateYAtRangeRK4(siInput, mid, siInput.zeroRange, densityRatio, bc, 0.001)
            // Assumes height at the zero range rises with vy: a shot that lands high lowers the
            // upper bound, one that lands low raises the lower one.
            if (yAtRange > 0.0) {
                high = mid
            } else {
                low = mid
            }
            if (abs(yAtRange) < 1e-6) {
                break
            }
        }
        // Returns the midpoint of the final bracket, not the last value tested.
        return (low + high) / 2.0
    }
    
    /**
     * 以给定初始竖直速度积分弹道，返回到达目标距离时的高度
     */
    private fun simulateYAtRangeRK4(
        siInput: BallisticInput,
        initialVy: Double,
        targetRange: Double,
        densityRatio: Double,
        bc: Double,
        dt: Double
    ): Double {
        // Same starting state as calculateTrajectory, but no points are recorded.
        var y = -siInput.sightHeight
        var vx = siInput.muzzleVelocity
        var vy = initialVy
        val speedOfSound = siInput.atmosphereModel().speedOfSound()
        var x = 0.0
        var time = 0.0
        // Stops on the first step whose range reaches targetRange, so the height is from up to one
        // step past it and is not interpolated; the time limit is 10 s here against 30 s in
        // calculateTrajectory.
        while (x < targetRange && time < 10.0) {
            val speed = sqrt(vx * vx + vy * vy)
            // Checked before stepping, so a bullet slower than 50 m/s returns the height where it
            // stopped, short of the target range.
            if (speed < 50.0) {
                break
            }
            val k1 = rk4Step(vx, vy, densityRatio, bc, speed, if (speedOfSound > 0.0) speed / speedOfSound else 0.0)
            val vx2 = vx + k1.accelerationX * dt / 2.0
            val vy2 = vy + k1.accelerationY * dt / 2.0
            val speed2 = sqrt(vx2 * vx2 + vy2 * vy2)
            val k2 = rk4Step(vx2, vy2, densityRatio, bc, speed2, if (speedOfSound > 0.0) speed2 / speedOfSound else 0.0)
            val vx3 = vx + k2.accelerationX * dt / 2.0
            val vy3 = vy + k2.accelerationY * dt / 2.0
            val speed3 = sqrt(vx3 * vx3 + vy3 * vy3)
            val k3 = rk4Step(vx3, vy3, densityRatio, bc, speed3, if (speedOfSound > 0.0) speed3 / speedOfSound else 0.0)
            val vx4 = vx + k3.accelerationX * dt
            val vy4 = vy + k3.accelerationY * dt
            val speed4 = sqrt(vx4 * vx4 + vy4 * vy4)
            val k4 = rk4Step(vx4, vy4, densityRatio, bc, speed4, if (speedOfSound > 0.0) speed4 / speedOfSound else 0.0)
            // The stage velocities are the position derivatives, matching k1 to k4 velocityX in
            // calculateTrajectory.
            x += (vx2 * 2.0 + vx + 2.0 * vx3 + vx4) * dt / 6.0
            y += (2.0 * vy2 + vy + 2.0 * vy3 + vy4) * dt / 6.0
            vx += (k1.accelerationX + k2.accelerationX * 2.0 + k3.accelerationX * 2.0 + k4.accelerationX) * dt / 6.0
            vy += (k1.accelerationY + k2.accelerationY * 2.0 + 2.0 * k3.accelerationY + k4.accelerationY) * dt / 6.0
            time += dt
        }
        return y
    }
    
    /**
     * Time derivatives of the state: velocityX and velocityY are dx/dt and dy/dt, and
     * accelerationX and accelerationY are dvx/dt and dvy/dt.
     */
    private data class Quad(
        val velocityX: Double,
        val velocityY: Double,
        val accelerationX: Double,
        val accelerationY: Double
    )
    
    companion object {
        /**
         * Passes no custom table, so only the model type reaches the drag-coefficient lookups.
         */
        fun create(modelType: DragModelType): MultiDragBallisticCalculator {
            return MultiDragBallisticCalculator(modelType)
        }
        
        /**
         * Sets the CUSTOM model type and hands the table to every drag-coefficient lookup in
         * rk4Step.
         */
        fun createCustom(table: CustomDragTable): MultiDragBallisticCalculator {
            return MultiDragBallisticCalculator(DragModelType.CUSTOM, table)
        }
    }
}
