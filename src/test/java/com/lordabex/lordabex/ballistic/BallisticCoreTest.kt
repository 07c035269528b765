/*
 * Checks the ballistic calculators against fixed reference figures and checks the rules kept by
 * the helpers they use. Most tests share two inputs. load is a 168 gr bullet at 2750 fps.
 * reference is a 168 gr bullet at 2650 fps whose bullet size and twist let spin drift and
 * stability be computed, and g7Reference differs from it only in coefficient and model type.
 * calculate is a suspend function, so tests that call it run inside runBlocking. Drop and windage
 * come back in the input's distance unit, yards here, and inches() turns them into inches for
 * comparison with the expected figures.
 */
package com.lordabex.lordabex.ballistic

import com.lordabex.lordabex.ballistic.calculator.BallisticCalculatorFactory
import com.lordabex.lordabex.ballistic.calculator.CoriolisCalculator
import com.lordabex.lordabex.ballistic.calculator.DragTableManager
import com.lordabex.lordabex.ballistic.calculator.G1BallisticCalculator
import com.lordabex.lordabex.ballistic.calculator.G7BallisticCalculator
import com.lordabex.lordabex.ballistic.calculator.MultiDragBallisticCalculator
import com.lordabex.lordabex.ballistic.calculator.SimpleBallisticCalculator
import com.lordabex.lordabex.ballistic.calculator.SpinDriftCalculator
import com.lordabex.lordabex.ballistic.calculator.StabilityCalculator
import com.lordabex.lordabex.ballistic.calculator.TemperatureSensitivityCalculator
import com.lordabex.lordabex.ballistic.model.AtmosphereModel
import com.lordabex.lordabex.ballistic.model.BallisticInput
import com.lordabex.lordabex.ballistic.model.BallisticModelType
import com.lordabex.lordabex.ballistic.model.BallisticOutput
import com.lordabex.lordabex.ballistic.model.BallisticProfile
import com.lordabex.lordabex.ballistic.model.BulletProperties
import com.lordabex.lordabex.ballistic.model.CoriolisEffect
import com.lordabex.lordabex.ballistic.model.CustomDragTable
import com.lordabex.lordabex.ballistic.model.DistanceUnit
import com.lordabex.lordabex.ballistic.model.DragModelType
import com.lordabex.lordabex.ballistic.model.ExtendedBallisticProperties
import com.lordabex.lordabex.ballistic.model.FirearmProperties
import com.lordabex.lordabex.ballistic.model.PressureUnit
import com.lordabex.lordabex.ballistic.model.TemperatureUnit
import com.lordabex.lordabex.ballistic.model.UnitConverter
import com.lordabex.lordabex.ballistic.model.VelocityUnit
import com.lordabex.lordabex.ballistic.model.WeightUnit
import com.lordabex.lordabex.ballistic.model.WindModel
import com.lordabex.lordabex.ballistic.model.WindSegment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.math.abs

class BallisticCoreTest {

    // 168 gr, 2750 fps, 2 in sight height, 100 yd zero, ICAO standard dry air (59 °F, 29.92 inHg).
    private val load = BallisticInput(
        distance = 500.0, muzzleVelocity = 2750.0, ballisticCoefficient = 0.223, bulletWeight = 168.0,
        zeroRange = 100.0, sightHeight = 2.0, humidity = 0.0
    )

    /**
     * 1 yd is 36 in, so a drop of −1.739 yd reads as −62.6 in.
     */
    private fun inches(yards: Double) = yards * 36.0

    /**
     * The reference load: .308, 168 gr, 2650 fps, G1 BC 0.462 (G7 0.218), 1.5 in sight height,
     * 100 yd zero, 59 °F, 29.92 inHg, dry air; bullet 0.308 in by 1.215 in, twist 10.
     */
    private val reference = BallisticInput(
        distance = 500.0, muzzleVelocity = 2650.0, ballisticCoefficient = 0.462, bulletWeight = 168.0,
        zeroRange = 100.0, sightHeight = 1.5, humidity = 0.0,
        extendedProperties = ExtendedBallisticProperties(
            bulletProperties = BulletProperties(0.308, 1.215, 168.0),
            firearmProperties = FirearmProperties(twistRate = 10.0)
        )
    )
    /**
     * copy keeps every other field, including the extended bullet and twist properties.
     */
    private val g7Reference = reference.copy(ballisticCoefficient = 0.218, modelType = BallisticModelType.G7)
    /**
     * 10 mph in feet per second: 10 × 5280 / 3600 = 14.6667. Wind speed is given in fps here, like
     * the muzzle velocity.
     */
    private val tenMph = 14.6667

    /** Wind drift alone: the headline windage less spin drift and Coriolis. */
    private fun windDrift(out: BallisticOutput) = inches(out.windage - out.totalSpinDrift - out.totalCoriolisHorizontal)

    /**
     * Reference figures: an independent point-mass solution with the standard G1 and G7
     * drag functions. The result is taken at the target itself, and the flight goes on past 10 m of
     * drop.
     */
    @Test
    fun g1AndG7MatchThePointMassReferenceAtTheTarget() = runBlocking {
        val g1 = G1BallisticCalculator().calculate(reference)
        assertTrue(g1.success)
        // Drop is negative below the line of sight.
        assertEquals(-62.6, inches(g1.drop), 0.5)
        assertEquals(0.694, g1.timeOfFlight, 0.002)
        assertEquals(1765.0, g1.impactVelocity, 3.0)

        val g1Far = G1BallisticCalculator().calculate(reference.copy(distance = 1000.0))
        assertEquals(-422.3, inches(g1Far.drop), 3.0)
        assertEquals(1.761, g1Far.timeOfFlight, 0.005)
        assertEquals(1152.0, g1Far.impactVelocity, 5.0)
        // The target is 1000 m, which is farther than 1000 yd, so the drop is larger. It comes
        // back in metres, and dividing by 0.0254 turns it into inches. A zero of 91.44 m is the
        // same 100 yd zero.
        val metres = G1BallisticCalculator().calculate(reference.copy(distance = 1000.0, zeroRange = 91.44, distanceUnit = DistanceUnit.METERS))
        assertEquals(-549.0, metres.drop / 0.0254, 3.0)

        val g7 = G7BallisticCalculator().calculate(g7Reference)
        assertEquals(-64.3, inches(g7.drop), 0.5)
        assertEquals(0.705, g7.timeOfFlight, 0.002)
        assertEquals(1712.0, g7.impactVelocity, 3.0)
        assertEquals(-455.6, inches(G7BallisticCalculator().calculate(g7Reference.copy(distance = 1000.0)).drop), 3.0)
        // Must match the G7 table to 1e-9.
        assertEquals(0.2054, DragTableManager.getDragCoefficient(DragModelType.G7, 0.95), 1e-9)

        // The multi-drag calculator takes its result at the target the same way.
        val multiG7 = MultiDragBallisticCalculator.create(DragModelType.G7).calculate(g7Reference)
        // A 1e-9 agreement shows the multi-drag calculator integrates and stops exactly as the
        // dedicated G7 calculator does.
        assertEquals(g7.drop, multiG7.drop, 1e-9)
        assertEquals(g7.timeOfFlight, multiG7.timeOfFlight, 1e-9)
    }

    /**
     * Reference figures: the lag rule (crosswind × (time of flight − range / muzzle
     * velocity), on the point-mass solution): 10 mph at 90° gives 22.6 in at 500 yd and 110.8 in at
     * 1000 yd.
     */
    @Test
    fun windDriftFollowsTheLagRuleTheDirectionInDegreesAndTheSegments() = runBlocking {
        val calculator = G1BallisticCalculator()
        val crosswind = reference.copy(windSpeed = tenMph, windDirection = 90.0)
        // Worked: 1500 ft / 2650 fps = 0.566 s. Then 0.694 − 0.566 = 0.128 s of lag, and 14.67 fps
        // × 0.128 s ≈ 1.88 ft ≈ 22.5 in, which is within the tolerance.
        assertEquals(22.6, windDrift(calculator.calculate(crosswind)), 0.3)
        assertEquals(110.8, windDrift(calculator.calculate(crosswind.copy(distance = 1000.0))), 1.5)
        // A 30° wind pushes half as hard, the same way.
        assertEquals(11.3, windDrift(calculator.calculate(crosswind.copy(windDirection = 30.0))), 0.3)

        // Segments in yards: calm to 300 yd, 10 mph at 90° beyond.
        val segments = WindModel(listOf(WindSegment(0.0, 300.0, 0.0), WindSegment(300.0, 1000.0, tenMph, 90.0)))
        // The segment model goes into the extended properties and takes the place of the single
        // wind.
        val segmented = reference.copy(extendedProperties = reference.extendedProperties!!.copy(windModel = segments))
        // At 280 yd the bullet never leaves the calm segment, so the drift is exactly zero.
        assertEquals(0.0, windDrift(calculator.calculate(segmented.copy(distance = 280.0))), 1e-9)
        // Just past 300 yd the 10 mph segment applies.
        assertTrue(windDrift(calculator.calculate(segmented.copy(distance = 320.0))) > 1.0)
    }

    /**
     * Spin drift (Litz: 1.25 (SG + 1.2) t^1.83 in, about 2.4 in at 500 yd with SG 2.46), Coriolis
     * to the right in the north and to the left in the south, and the powder temperature against
     * the input's sensitivity and reference (the same point-mass figures).
     */
    @Test
    fun spinDriftCoriolisAndPowderTemperatureAtTheTarget() = runBlocking {
        val calculator = G1BallisticCalculator()
        val out = calculator.calculate(reference)
        assertEquals(2.46, out.stabilityFactor, 0.03)
        // Worked: 1.25 × (2.46 + 1.2) × 0.694^1.83 ≈ 4.575 × 0.512 ≈ 2.35 in.
        assertEquals(2.4, inches(out.totalSpinDrift), 0.15)

        val north = reference.copy(distance = 1000.0, extendedProperties = reference.extendedProperties!!.copy(
            coriolisEffect = CoriolisEffect(latitude = 45.0, enabled = true)
        ))
        val south = north.copy(extendedProperties = north.extendedProperties!!.copy(coriolisEffect = CoriolisEffect(latitude = -45.0, enabled = true)))
        // The two ranges mirror each other across the equator.
        assertTrue(inches(calculator.calculate(north).totalCoriolisHorizontal) in 2.0..3.0)
        assertTrue(inches(calculator.calculate(south).totalCoriolisHorizontal) in -3.0..-2.0)

        val hot = reference.copy(temperature = 95.0, extendedProperties = reference.extendedProperties!!.copy(
            temperatureSensitivity = 0.1, referenceTemperature = 69.8
        ))
        // Worked: 95 °F is 35 °C and 69.8 °F is 21 °C, a rise of 14 °C. The sensitivity acts as
        // 0.1 % per °C, so 2650 × 1.014 = 2687.1 fps.
        assertEquals(2687.0, calculator.calculate(hot).temperatureAdjustedVelocity, 0.5)
        val metric = hot.copy(
            muzzleVelocity = 807.72, temperature = 35.0, velocityUnit = VelocityUnit.MPS, temperatureUnit = TemperatureUnit.CELSIUS,
            extendedProperties = hot.extendedProperties!!.copy(referenceTemperature = 21.0)
        )
        // The same 14 °C rise in metric: 807.72 m/s × 1.014 ≈ 819.0 m/s. The result comes back in
        // m/s.
        assertEquals(819.0, calculator.calculate(metric).temperatureAdjustedVelocity, 0.1)
    }

    @Test
    fun dropIsNearZeroAtZeroRangeAndGrowsWithRange() = runBlocking {
        val calculator = G1BallisticCalculator()
        val drops = listOf(100.0, 200.0, 300.0, 400.0).map { calculator.calculate(load.copy(distance = it)).drop }
        // At the 100 yd zero the bullet is back on the line of sight.
        assertEquals(0.0, inches(drops[0]), 0.5)
        // Each farther range must have a more negative drop.
        assertTrue(drops.zipWithNext().all { (near, far) -> far < near })
    }

    @Test
    fun maxOrdinateIsTheHighestPointBeforeTheZero() = runBlocking {
        val out = G1BallisticCalculator().calculate(load)
        // The highest point is above the line of sight and is at least as high as any sampled
        // trajectory point.
        assertTrue(out.maxOrdinate > 0 && out.maxOrdinate >= out.trajectory.maxOf { it.drop } - 1e-9)
        // The peak lies between 30 yd and the 100 yd zero.
        assertTrue(out.maxOrdinateRange in 30.0..100.0)
    }

    @Test
    fun extendedPropertiesGiveSpinDriftStabilityCoriolisAndAdjustedVelocity() = runBlocking {
        val extended = ExtendedBallisticProperties(
            bulletProperties = BulletProperties(0.308, 1.215, 168.0),
            firearmProperties = FirearmProperties(twistRate = 12.0),
            coriolisEffect = CoriolisEffect(latitude = 45.0, azimuth = 90.0, enabled = true)
        )
        val out = G1BallisticCalculator().calculate(
            load.copy(temperature = 95.0, extendedProperties = extended)
        )
        assertTrue(out.success)
        // A 1:12 twist gives a lower SG than the 1:10 of the reference load, but one that is still
        // within this band.
        assertTrue(out.stabilityFactor in 1.5..2.5)
        assertTrue(out.totalSpinDrift > 0)
        assertNotEquals(0.0, out.totalCoriolisVertical, 0.0)
        // 95 °F is 20 °C above the default 15 °C reference: +0.2 %/°C × 20 = +4 %, reported in fps.
        assertEquals(2750.0 * 1.04, out.temperatureAdjustedVelocity, 0.5)
    }

    @Test
    fun everyDragModelAndACustomTableComputeThroughTheFactory() = runBlocking {
        // CUSTOM is left out because it needs a table of its own.
        val drops = (DragModelType.values().toList() - DragModelType.CUSTOM).associateWith {
            val out = BallisticCalculatorFactory.getAdvancedCalculator(it).calculate(load)
            assertTrue("$it ${out.errorMessage}", out.success)
            out.drop
        }
        // More than five distinct drops show the models really use different drag curves.
        assertTrue(drops.values.toSet().size > 5)
        // The factory's G1 calculator gives the same drop as the dedicated one.
        assertEquals(drops[DragModelType.G1]!!, G1BallisticCalculator().calculate(load).drop, 1e-9)

        val flat = CustomDragTable(listOf(0.0, 5.0), listOf(0.5, 0.5))
        val steep = CustomDragTable(listOf(0.0, 5.0), listOf(0.9, 0.9))
        val flatDrop = BallisticCalculatorFactory.createCustomDragCalculator(flat).calculate(load).drop
        val steepDrop = BallisticCalculatorFactory.createCustomDragCalculator(steep).calculate(load).drop
        // A constant drag coefficient of 0.9 slows the bullet more than 0.5 does, so its drop is
        // more negative.
        assertTrue(steepDrop < flatDrop)
    }

    @Test
    fun dragTablesInterpolateBetweenPointsAndHoldTheEnds() {
        val table = CustomDragTable(listOf(1.0, 2.0, 3.0), listOf(0.4, 0.3, 0.5))
        // Linear between points: 0.4 + 0.5 × (0.3 − 0.4) = 0.35. At 2.75 it is 0.3 + 0.75 × (0.5 −
        // 0.3) = 0.45.
        assertEquals(0.35, table.getDragCoefficient(1.5), 1e-12)
        assertEquals(0.45, table.getDragCoefficient(2.75), 1e-12)
        // Below the first point and above the last, the end values hold with no extrapolation.
        assertEquals(0.4, table.getDragCoefficient(0.2), 0.0)
        assertEquals(0.5, table.getDragCoefficient(9.0), 0.0)
        assertEquals(0.20602, DragTableManager.getDragCoefficient(DragModelType.G1, 0.62), 1e-9)
        assertEquals(0.35, DragTableManager.getDragCoefficient(DragModelType.CUSTOM, 1.5, table), 1e-12)
        // CUSTOM without a table falls back to the G1 curve.
        assertEquals(
            DragTableManager.getDragCoefficient(DragModelType.G1, 1.5),
            DragTableManager.getDragCoefficient(DragModelType.CUSTOM, 1.5), 0.0
        )
    }

    @Test
    fun simpleModelHasNoDragAndReachesTheTarget() = runBlocking {
        // Without drag, 500 yd at 2650 fps takes 457.2 m / 807.72 m/s = 0.566 s.
        val out = SimpleBallisticCalculator().calculate(reference)
        assertTrue(out.success)
        // Without drag the highest point is the muzzle, at sight height.
        assertEquals(1.5, inches(out.maxOrdinate), 1e-6)
        // With no drag the bullet does not slow down.
        assertEquals(2650.0, out.impactVelocity, 1e-6)
        assertEquals(0.566, out.timeOfFlight, 0.001)
        val t = out.timeOfFlight
        val heightM = 1.5 * 0.0254 - 0.5 * 9.80665 * t * t
        // Free fall from sight height: 0.0381 − ½ × 9.80665 × 0.566² ≈ −1.53 m. The simple model
        // reports the drop as that height negated, in yards, about +1.68 yd, with no launch angle.
        assertEquals(-heightM / 0.9144, out.drop, 1e-3)
    }

    @Test
    fun trajectoryTableIsSampledAtTheRangeStep() = runBlocking {
        val points = G1BallisticCalculator().calculateTrajectory(load, 25.0)
        // The table starts at the muzzle.
        assertEquals(0.0, points.first().range, 0.0)
        // The last gap is left out because the final point can be closer than a full step.
        val gaps = points.zipWithNext { a, b -> b.range - a.range }.dropLast(1)
        assertTrue(gaps.all { it >= 25.0 && it < 26.0 })
        // Time rises and velocity falls at every step.
        assertTrue(points.zipWithNext().all { (a, b) -> b.time > a.time && b.velocity < a.velocity })
    }

    @Test
    fun factoryLooksUpByTypeNameAndDragModel() {
        // The same model type returns the same cached instance.
        assertSame(
            BallisticCalculatorFactory.getCalculator(BallisticModelType.G7),
            BallisticCalculatorFactory.getCalculator(BallisticModelType.G7)
        )
        // Names are matched without regard to case.
        assertEquals(BallisticModelType.G7, BallisticCalculatorFactory.getCalculator("g7").supportedModelType())
        // An unknown name falls back to G1.
        assertEquals(BallisticModelType.G1, BallisticCalculatorFactory.getCalculator("no-such-model").supportedModelType())
        assertEquals(BallisticModelType.SIMPLE, BallisticCalculatorFactory.getCalculator("Simple").supportedModelType())
        assertEquals(BallisticModelType.RA4, BallisticCalculatorFactory.getAdvancedCalculator(DragModelType.RA4).supportedModelType())
        val custom = BallisticCalculatorFactory.createCustomDragCalculator(CustomDragTable.empty())
        // Even an empty table yields a multi-drag calculator that reports itself as CUSTOM.
        assertTrue(custom is MultiDragBallisticCalculator && custom.supportedModelType() == BallisticModelType.CUSTOM)
    }

    @Test
    fun unitConversionsRoundTripAndOutputsComeBackInTheInputUnits() = runBlocking {
        for (unit in DistanceUnit.values()) {
            assertEquals(123.4, UnitConverter.convertDistance(UnitConverter.convertDistance(123.4, DistanceUnit.YARDS, unit), unit, DistanceUnit.YARDS), 1e-9)
        }
        for (unit in VelocityUnit.values()) {
            assertEquals(2750.0, UnitConverter.convertVelocity(UnitConverter.convertVelocity(2750.0, VelocityUnit.FPS, unit), unit, VelocityUnit.FPS), 1e-3)
        }
        assertEquals(15.0, UnitConverter.convertTemperature(59.0, TemperatureUnit.FAHRENHEIT, TemperatureUnit.CELSIUS), 1e-9)
        // 59 °F is 15 °C, and 29.92 inHg is 1013.21 hPa.
        assertEquals(1013.21, UnitConverter.convertPressure(29.92, PressureUnit.INHG, PressureUnit.HPA), 0.01)
        assertEquals(168.0, UnitConverter.convertWeight(UnitConverter.convertWeight(168.0, WeightUnit.GRAINS, WeightUnit.GRAMS), WeightUnit.GRAMS, WeightUnit.GRAINS), 1e-9)

        val si = load.toSIUnits()
        // 500 yd × 0.9144 = 457.2 m, 2750 fps × 0.3048 = 838.2 m/s, and 2 in × 0.0254 = 0.0508 m.
        assertEquals(457.2, si.distance, 1e-9)
        assertEquals(838.2, si.muzzleVelocity, 1e-9)
        assertEquals(0.0508, si.sightHeight, 1e-12)

        // The same shot described in metres and m/s.
        val metric = load.copy(distance = 457.2, zeroRange = 91.44, muzzleVelocity = 838.2, distanceUnit = DistanceUnit.METERS, velocityUnit = VelocityUnit.MPS)
        val imperialOut = G1BallisticCalculator().calculate(load)
        val metricOut = G1BallisticCalculator().calculate(metric)
        // Outputs come back in the input's units, so the metric results are the imperial ones
        // times 0.9144 and 0.3048.
        assertEquals(imperialOut.drop * 0.9144, metricOut.drop, 1e-6)
        assertEquals(imperialOut.impactVelocity * 0.3048, metricOut.impactVelocity, 1e-6)
    }

    @Test
    fun atmosphereGivesDensitySpeedOfSoundAndMach() {
        val dry = AtmosphereModel.usStandard1976()
        assertEquals(1.225, dry.airDensity(), 0.001)
        assertEquals(340.3, dry.speedOfSound(), 0.1)
        // 680.6 / 340.3 = 2.
        assertEquals(2.0, dry.machNumber(680.6), 0.001)
        // A negative speed gives Mach 0 rather than a negative number.
        assertEquals(0.0, dry.machNumber(-5.0), 0.0)
        assertTrue(AtmosphereModel.icaoStandard().airDensity() < dry.airDensity())
        val high = dry.atAltitude(2000.0)
        assertEquals(2000.0, high.altitudeInMeters(), 1e-9)
        // With the standard lapse of 6.5 °C per km, 15 − 6.5 × 2 = 2 °C at 2000 m.
        assertEquals(2.0, high.temperatureInCelsius(), 1e-9)
        assertEquals(1.007, high.airDensity(), 0.003)
        assertEquals(15.0, AtmosphereModel.fromStandardConditions().temperatureInCelsius(), 1e-9)
    }

    @Test
    fun windModelPicksTheSegmentForEachRangeAndRejectsOverlaps() {
        val wind = WindModel(listOf(
            WindSegment(0.0, 100.0, 10.0, 90.0, VelocityUnit.MPS),
            WindSegment(100.0, 300.0, 4.0, 270.0, VelocityUnit.MPS)
        ))
        // A 90° wind is entirely crosswind. At 100 the second segment applies, so a segment
        // includes its start. Its 270° direction gives −4.
        assertEquals(10.0, wind.getCrosswindAt(50.0), 1e-9)
        assertEquals(-4.0, wind.getCrosswindAt(100.0), 1e-9)
        // Beyond the last segment there is no wind.
        assertEquals(0.0, wind.getCrosswindAt(400.0), 0.0)
        // Adding 4 to both sides checks that a pure 270° wind has no headwind, to within 1e-9.
        assertEquals(4.0, wind.getHeadwindAt(200.0) + 4.0, 1e-9)
        // 5 fps at 0° is a full headwind of 1.524 m/s, and a single segment covers any range.
        assertEquals(5.0 * 0.3048, WindModel.singleSegment(5.0, 0.0).getHeadwindAt(1e6), 1e-9)
        // Overlapping segments make the constructor throw.
        assertTrue(runCatching { WindModel(listOf(WindSegment(0.0, 200.0, 1.0), WindSegment(100.0, 300.0, 1.0))) }.isFailure)
        assertFalse(WindModel(emptyList()).validate())
    }

    @Test
    fun coriolisSpinDriftStabilityAndTemperatureRules() {
        val north = CoriolisEffect(latitude = 45.0, azimuth = 90.0, enabled = true)
        val south = north.copy(latitude = -45.0)
        val (_, yN, _) = CoriolisCalculator.calculateDeflection(north, 1.0, 800.0)
        val (_, yS, _) = CoriolisCalculator.calculateDeflection(south, 1.0, 800.0)
        assertTrue(yN > 0)
        // The sideways deflection changes sign across the equator and keeps its size.
        assertEquals(-yN, yS, 1e-12)
        assertEquals(Triple(0.0, 0.0, 0.0), CoriolisCalculator.calculateDeflection(north.copy(enabled = false), 1.0, 800.0))
        // A negative azimuth wraps to 270°.
        assertEquals(270.0, CoriolisEffect.create(45.0, -90.0).azimuth, 1e-9)

        // Worked: 1.25 × (1.5 + 1.2) × 1^1.83 = 3.375 in, returned in metres. A negative first
        // argument mirrors the drift, and zero time gives zero.
        assertEquals(3.375 * 0.0254, SpinDriftCalculator.calculateSpinDrift(10.0, 1.0, 1.5), 1e-12)
        assertEquals(-3.375 * 0.0254, SpinDriftCalculator.calculateSpinDrift(-10.0, 1.0, 1.5), 1e-12)
        assertEquals(0.0, SpinDriftCalculator.calculateSpinDrift(10.0, 0.0), 0.0)

        // Miller's rule, SG = 30 m / (t² d³ l (1 + l²)), for a 168 gr .308 bullet 1.215 in long
        // in a 1:12 twist at 2800 fps and standard density: about 1.74.
        val sg = StabilityCalculator.calculateSG(12.0, 0.308, 1.215, 168.0, 2800 * 0.3048)
        assertEquals(1.74, sg, 0.01)
        assertTrue(StabilityCalculator.isStable(sg))
        // Solving for the twist at that SG gives back 12 in.
        assertEquals(12.0, StabilityCalculator.calculateRequiredTwist(0.308, 1.215, 168.0, sg), 1e-9)
        // A zero twist gives zero stability rather than dividing by it.
        assertEquals(0.0, StabilityCalculator.calculateSG(0.0, 0.308, 1.215, 168.0), 0.0)

        // At 0.2 % per °C from 15 °C, 25 °C gives 800 × 1.02 = 816 and 5 °C gives 800 × 0.98 =
        // 784.
        assertEquals(816.0, TemperatureSensitivityCalculator.adjustVelocity(800.0, 25.0), 1e-9)
        assertEquals(784.0, TemperatureSensitivityCalculator.adjustVelocity(800.0, 5.0), 1e-9)
        // Half g times the change in the squared flight time: the faster load drops 0.297 m less.
        assertEquals(-0.297, TemperatureSensitivityCalculator.estimatePointOfImpactShift(800.0, 816.0, 1000.0), 0.001)
    }

    @Test
    fun profilesHaveADefaultFourPresetsTagsAndTimestamps() = runBlocking {
        val default = BallisticProfile.default()
        assertTrue(default.isDefault)
        assertEquals(2800.0, default.input.muzzleVelocity, 0.0)
        assertEquals(0.5, default.input.ballisticCoefficient, 0.0)
        assertEquals(1.5, default.input.sightHeight, 0.0)
        val presets = BallisticProfile.commonPresets()
        // There are exactly four presets, keyed by name.
        assertEquals(setOf("223 Remington", "308 Winchester", "9mm Luger", "12 Gauge Slug"), presets.keys)
        for ((name, profile) in presets) {
            assertEquals(name, profile.name)
            assertNotNull(profile.input.description)
            // Every preset's input must compute without error.
            assertTrue(G1BallisticCalculator().calculate(profile.input).success)
        }
        val tagged = default.addTag("hunting").addTag("hunting")
        // Adding a tag a second time changes nothing.
        assertEquals(listOf("hunting"), tagged.tags)
        assertEquals(emptyList<String>(), tagged.removeTag("hunting").tags)
        assertTrue(tagged.modifiedAt >= default.createdAt)
        val before = System.currentTimeMillis()
        // Each modification stamps the current time.
        assertTrue(default.withInput(default.input.copy(distance = 300.0)).modifiedAt >= before)
    }

    @Test
    fun invalidInputGivesAFailureWithAMessageInsteadOfThrowing() = runBlocking {
        // The bad inputs are zero distance, negative velocity, a direction of 360 and 101 %
        // humidity. Every calculator must report a failure with a message and an empty trajectory
        // rather than throw.
        for (bad in listOf(load.copy(distance = 0.0), load.copy(muzzleVelocity = -1.0), load.copy(windDirection = 360.0), load.copy(humidity = 101.0))) {
            for (calculator in listOf(G1BallisticCalculator(), G7BallisticCalculator(), SimpleBallisticCalculator(), MultiDragBallisticCalculator.create(DragModelType.G2))) {
                val out = calculator.calculate(bad)
                assertFalse(out.success)
                assertTrue(!out.errorMessage.isNullOrBlank())
                assertTrue(out.trajectory.isEmpty())
            }
        }
        // A valid crosswind still computes, so the checks above reject only the bad values.
        assertTrue(abs(G1BallisticCalculator().calculate(load.copy(windSpeed = 10.0, windDirection = 90.0)).windage) > 0)
    }
}
