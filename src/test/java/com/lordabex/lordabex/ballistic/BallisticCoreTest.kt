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

    private fun inches(yards: Double) = yards * 36.0

    /**
     * Reference figures: py-ballisticcalc's tests/test_trajectory.py (test_path_g1 / test_path_g7),
     * which reproduce JBM Ballistics for this load at 500 yd: G1 BC 0.223 → path -87.9 in,
     * 1169.1 fps, 0.857 s; G7 BC 0.223 → path -56.2 in, 1814 fps, 0.672 s. The calculators report
     * the first 10 m sample at or past the target, up to 10 m long, hence the tolerances.
     */
    @Test
    fun g1AndG7AgreeWithPublishedFiguresAt500Yards() = runBlocking {
        val g1 = G1BallisticCalculator().calculate(load)
        assertTrue(g1.success)
        assertEquals(-87.9, inches(g1.drop), 5.0)
        assertEquals(1169.1, g1.impactVelocity, 25.0)
        assertEquals(0.857, g1.timeOfFlight, 0.03)
        assertTrue(g1.impactEnergy > 0)

        val g7 = G7BallisticCalculator().calculate(load.copy(modelType = BallisticModelType.G7))
        assertTrue(g7.success)
        assertEquals(-56.2, inches(g7.drop), 3.5)
        assertEquals(1814.0, g7.impactVelocity, 25.0)
        assertEquals(0.672, g7.timeOfFlight, 0.03)
    }

    @Test
    fun dropIsNearZeroAtZeroRangeAndGrowsWithRange() = runBlocking {
        val calculator = G1BallisticCalculator()
        val drops = listOf(100.0, 200.0, 300.0, 400.0).map { calculator.calculate(load.copy(distance = it)).drop }
        assertEquals(0.0, inches(drops[0]), 0.5)
        assertTrue(drops.zipWithNext().all { (near, far) -> far < near })
    }

    @Test
    fun maxOrdinateIsTheHighestPointBeforeTheZero() = runBlocking {
        val out = G1BallisticCalculator().calculate(load)
        assertTrue(out.maxOrdinate > 0 && out.maxOrdinate >= out.trajectory.maxOf { it.drop } - 1e-9)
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
        assertTrue(out.stabilityFactor in 1.5..2.5)
        assertTrue(out.totalSpinDrift > 0)
        assertNotEquals(0.0, out.totalCoriolisVertical, 0.0)
        // 95 °F is 20 °C above the 15 °C reference: +0.2 %/°C × 20 = +4 %, reported in fps.
        assertEquals(2750.0 * 1.04, out.temperatureAdjustedVelocity, 0.5)
    }

    @Test
    fun everyDragModelAndACustomTableComputeThroughTheFactory() = runBlocking {
        val drops = (DragModelType.values().toList() - DragModelType.CUSTOM).associateWith {
            val out = BallisticCalculatorFactory.getAdvancedCalculator(it).calculate(load)
            assertTrue("$it ${out.errorMessage}", out.success)
            out.drop
        }
        assertTrue(drops.values.toSet().size > 5)
        assertEquals(drops[DragModelType.G1]!!, G1BallisticCalculator().calculate(load).drop, 1e-9)

        val flat = CustomDragTable(listOf(0.0, 5.0), listOf(0.5, 0.5))
        val steep = CustomDragTable(listOf(0.0, 5.0), listOf(0.9, 0.9))
        val flatDrop = BallisticCalculatorFactory.createCustomDragCalculator(flat).calculate(load).drop
        val steepDrop = BallisticCalculatorFactory.createCustomDragCalculator(steep).calculate(load).drop
        assertTrue(steepDrop < flatDrop)
    }

    @Test
    fun dragTablesInterpolateBetweenPointsAndHoldTheEnds() {
        val table = CustomDragTable(listOf(1.0, 2.0, 3.0), listOf(0.4, 0.3, 0.5))
        assertEquals(0.35, table.getDragCoefficient(1.5), 1e-12)
        assertEquals(0.45, table.getDragCoefficient(2.75), 1e-12)
        assertEquals(0.4, table.getDragCoefficient(0.2), 0.0)
        assertEquals(0.5, table.getDragCoefficient(9.0), 0.0)
        assertEquals(0.20602, DragTableManager.getDragCoefficient(DragModelType.G1, 0.62), 1e-9)
        assertEquals(0.35, DragTableManager.getDragCoefficient(DragModelType.CUSTOM, 1.5, table), 1e-12)
        assertEquals(
            DragTableManager.getDragCoefficient(DragModelType.G1, 1.5),
            DragTableManager.getDragCoefficient(DragModelType.CUSTOM, 1.5), 0.0
        )
    }

    @Test
    fun simpleModelHasNoDragAndFallsFreely() = runBlocking {
        val input = load.copy(distance = 20.0, sightHeight = 6.0)
        val out = SimpleBallisticCalculator().calculate(input)
        assertTrue(out.success)
        assertEquals(2750.0, out.impactVelocity, 1e-6)
        val t = out.timeOfFlight
        val heightM = 6.0 * 0.0254 - 0.5 * 9.80665 * t * t
        assertEquals(-heightM / 0.9144, out.drop, 1e-9)
    }

    @Test
    fun trajectoryTableIsSampledAtTheRangeStep() = runBlocking {
        val points = G1BallisticCalculator().calculateTrajectory(load, 25.0)
        assertEquals(0.0, points.first().range, 0.0)
        val gaps = points.zipWithNext { a, b -> b.range - a.range }.dropLast(1)
        assertTrue(gaps.all { it >= 25.0 && it < 26.0 })
        assertTrue(points.zipWithNext().all { (a, b) -> b.time > a.time && b.velocity < a.velocity })
    }

    @Test
    fun factoryLooksUpByTypeNameAndDragModel() {
        assertSame(
            BallisticCalculatorFactory.getCalculator(BallisticModelType.G7),
            BallisticCalculatorFactory.getCalculator(BallisticModelType.G7)
        )
        assertEquals(BallisticModelType.G7, BallisticCalculatorFactory.getCalculator("g7").supportedModelType())
        assertEquals(BallisticModelType.G1, BallisticCalculatorFactory.getCalculator("no-such-model").supportedModelType())
        assertEquals(BallisticModelType.SIMPLE, BallisticCalculatorFactory.getCalculator("Simple").supportedModelType())
        assertEquals(BallisticModelType.RA4, BallisticCalculatorFactory.getAdvancedCalculator(DragModelType.RA4).supportedModelType())
        val custom = BallisticCalculatorFactory.createCustomDragCalculator(CustomDragTable.empty())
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
        assertEquals(1013.21, UnitConverter.convertPressure(29.92, PressureUnit.INHG, PressureUnit.HPA), 0.01)
        assertEquals(168.0, UnitConverter.convertWeight(UnitConverter.convertWeight(168.0, WeightUnit.GRAINS, WeightUnit.GRAMS), WeightUnit.GRAMS, WeightUnit.GRAINS), 1e-9)

        val si = load.toSIUnits()
        assertEquals(457.2, si.distance, 1e-9)
        assertEquals(838.2, si.muzzleVelocity, 1e-9)
        assertEquals(0.0508, si.sightHeight, 1e-12)

        val metric = load.copy(distance = 457.2, zeroRange = 91.44, muzzleVelocity = 838.2, distanceUnit = DistanceUnit.METERS, velocityUnit = VelocityUnit.MPS)
        val imperialOut = G1BallisticCalculator().calculate(load)
        val metricOut = G1BallisticCalculator().calculate(metric)
        assertEquals(imperialOut.drop * 0.9144, metricOut.drop, 1e-6)
        assertEquals(imperialOut.impactVelocity * 0.3048, metricOut.impactVelocity, 1e-6)
    }

    @Test
    fun atmosphereGivesDensitySpeedOfSoundAndMach() {
        val dry = AtmosphereModel.usStandard1976()
        assertEquals(1.225, dry.airDensity(), 0.001)
        assertEquals(340.3, dry.speedOfSound(), 0.1)
        assertEquals(2.0, dry.machNumber(680.6), 0.001)
        assertEquals(0.0, dry.machNumber(-5.0), 0.0)
        assertTrue(AtmosphereModel.icaoStandard().airDensity() < dry.airDensity())
        val high = dry.atAltitude(2000.0)
        assertEquals(2000.0, high.altitudeInMeters(), 1e-9)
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
        assertEquals(10.0, wind.getCrosswindAt(50.0), 1e-9)
        assertEquals(-4.0, wind.getCrosswindAt(100.0), 1e-9)
        assertEquals(0.0, wind.getCrosswindAt(400.0), 0.0)
        assertEquals(4.0, wind.getHeadwindAt(200.0) + 4.0, 1e-9)
        assertEquals(5.0 * 0.3048, WindModel.singleSegment(5.0, 0.0).getHeadwindAt(1e6), 1e-9)
        assertTrue(runCatching { WindModel(listOf(WindSegment(0.0, 200.0, 1.0), WindSegment(100.0, 300.0, 1.0))) }.isFailure)
        assertFalse(WindModel(emptyList()).validate())
    }

    @Test
    fun coriolisSpinDriftStabilityAndTemperatureRules() {
        val north = CoriolisEffect(latitude = 45.0, azimuth = 90.0, enabled = true)
        val south = north.copy(latitude = -45.0)
        val (xN, _, _) = CoriolisCalculator.calculateDeflection(north, 1.0, 800.0)
        val (xS, _, _) = CoriolisCalculator.calculateDeflection(south, 1.0, 800.0)
        assertEquals(-xN, xS, 1e-12)
        assertEquals(Triple(0.0, 0.0, 0.0), CoriolisCalculator.calculateDeflection(north.copy(enabled = false), 1.0, 800.0))
        assertEquals(270.0, CoriolisEffect.create(45.0, -90.0).azimuth, 1e-9)

        assertEquals(0.28125 * 0.0254, SpinDriftCalculator.calculateSpinDrift(10.0, 1.0, 1.5), 1e-12)
        assertEquals(-0.28125 * 0.0254, SpinDriftCalculator.calculateSpinDrift(-10.0, 1.0, 1.5), 1e-12)
        assertEquals(0.0, SpinDriftCalculator.calculateSpinDrift(10.0, 0.0), 0.0)

        // Miller's rule, SG = 30 m / (t² d³ l (1 + l²)), for a 168 gr .308 bullet 1.215 in long
        // in a 1:12 twist at 2800 fps and standard density: about 1.74.
        val sg = StabilityCalculator.calculateSG(12.0, 0.308, 1.215, 168.0, 2800 * 0.3048)
        assertEquals(1.74, sg, 0.01)
        assertTrue(StabilityCalculator.isStable(sg))
        assertEquals(12.0, StabilityCalculator.calculateRequiredTwist(0.308, 1.215, 168.0, sg), 1e-9)
        assertEquals(0.0, StabilityCalculator.calculateSG(0.0, 0.308, 1.215, 168.0), 0.0)

        assertEquals(816.0, TemperatureSensitivityCalculator.adjustVelocity(800.0, 25.0), 1e-9)
        assertEquals(784.0, TemperatureSensitivityCalculator.adjustVelocity(800.0, 5.0), 1e-9)
    }

    @Test
    fun profilesHaveADefaultFourPresetsTagsAndTimestamps() = runBlocking {
        val default = BallisticProfile.default()
        assertTrue(default.isDefault)
        assertEquals(2800.0, default.input.muzzleVelocity, 0.0)
        assertEquals(0.5, default.input.ballisticCoefficient, 0.0)
        assertEquals(1.5, default.input.sightHeight, 0.0)
        val presets = BallisticProfile.commonPresets()
        assertEquals(setOf("223 Remington", "308 Winchester", "9mm Luger", "12 Gauge Slug"), presets.keys)
        for ((name, profile) in presets) {
            assertEquals(name, profile.name)
            assertNotNull(profile.input.description)
            assertTrue(G1BallisticCalculator().calculate(profile.input).success)
        }
        val tagged = default.addTag("hunting").addTag("hunting")
        assertEquals(listOf("hunting"), tagged.tags)
        assertEquals(emptyList<String>(), tagged.removeTag("hunting").tags)
        assertTrue(tagged.modifiedAt >= default.createdAt)
        val before = System.currentTimeMillis()
        assertTrue(default.withInput(default.input.copy(distance = 300.0)).modifiedAt >= before)
    }

    @Test
    fun invalidInputGivesAFailureWithAMessageInsteadOfThrowing() = runBlocking {
        for (bad in listOf(load.copy(distance = 0.0), load.copy(muzzleVelocity = -1.0), load.copy(windDirection = 360.0), load.copy(humidity = 101.0))) {
            for (calculator in listOf(G1BallisticCalculator(), G7BallisticCalculator(), SimpleBallisticCalculator(), MultiDragBallisticCalculator.create(DragModelType.G2))) {
                val out = calculator.calculate(bad)
                assertFalse(out.success)
                assertTrue(!out.errorMessage.isNullOrBlank())
                assertTrue(out.trajectory.isEmpty())
            }
        }
        assertTrue(abs(G1BallisticCalculator().calculate(load.copy(windSpeed = 10.0, windDirection = 90.0)).windage) > 0)
    }
}
