package com.lordabex.lordabex.android

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

import com.lordabex.lordabex.ballistic.calculator.BallisticCalculatorFactory
import com.lordabex.lordabex.ballistic.model.BallisticInput
import com.lordabex.lordabex.ballistic.model.BallisticOutput
import com.lordabex.lordabex.ballistic.model.BulletProperties
import com.lordabex.lordabex.ballistic.model.CoriolisEffect
import com.lordabex.lordabex.ballistic.model.DragModelType
import com.lordabex.lordabex.ballistic.model.ExtendedBallisticProperties
import com.lordabex.lordabex.ballistic.model.FirearmProperties
import com.lordabex.lordabex.ballistic.model.WindModel
import com.lordabex.lordabex.ballistic.model.WindSegment

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reads the form fields, runs the advanced calculator and publishes the result
 * (or the error) on the main thread; the calculating flag is always cleared at the end.
 */
class BallisticCalculation(
    private val selectedDragModel: MutableState<DragModelType>,
    private val bulletDiameter: MutableState<TextFieldValue>,
    private val bulletLength: MutableState<TextFieldValue>,
    private val bulletWeight: MutableState<TextFieldValue>,
    private val twistRate: MutableState<TextFieldValue>,
    private val cantAngle: MutableState<TextFieldValue>,
    private val lookAngle: MutableState<TextFieldValue>,
    private val relativeAngle: MutableState<TextFieldValue>,
    private val coriolisEnabled: MutableState<Boolean>,
    private val coriolisLat: MutableState<TextFieldValue>,
    private val coriolisAz: MutableState<TextFieldValue>,
    private val windSegments: MutableState<List<WindSegmentUI>>,
    private val tempSensitivity: MutableState<TextFieldValue>,
    private val tempRefTemp: MutableState<TextFieldValue>,
    private val distance: MutableState<TextFieldValue>,
    private val muzzleVelocity: MutableState<TextFieldValue>,
    private val ballisticCoefficient: MutableState<TextFieldValue>,
    private val zeroRange: MutableState<TextFieldValue>,
    private val sightHeight: MutableState<TextFieldValue>,
    private val windSpeed: MutableState<TextFieldValue>,
    private val windDirection: MutableState<TextFieldValue>,
    private val temperature: MutableState<TextFieldValue>,
    private val pressure: MutableState<TextFieldValue>,
    private val humidity: MutableState<TextFieldValue>,
    private val altitude: MutableState<TextFieldValue>,
    private val invalidInputText: String,
    private val ballisticsOutput: MutableState<BallisticOutput?>,
    private val errorMessage: MutableState<String?>,
    private val isCalculating: MutableState<Boolean>
) {

    // Parsing and calculate run on whichever dispatcher the caller uses, and only the state writes
    // switch to Dispatchers.Main, so a caller can run this off the main thread.
    suspend operator fun invoke(scope: CoroutineScope) {
        try {
            // Blank or unparsable text falls back per field, so "abc" as diameter gives 0.308
            // while "1e-1" parses to 0.1; the arguments are positional in the order diameter,
            // length, weight.
            val bulletProperties = BulletProperties(bulletDiameter.value.text.toDoubleOrNull() ?: 0.308, bulletLength.value.text.toDoubleOrNull() ?: 1.2, bulletWeight.value.text.toDoubleOrNull() ?: 175.0)
            // Only twist rate is passed by position; the three angles default to 0.0.
            val firearmProperties = FirearmProperties(twistRate.value.text.toDoubleOrNull() ?: 10.0, cantAngle = cantAngle.value.text.toDoubleOrNull() ?: 0.0, lookAngle = lookAngle.value.text.toDoubleOrNull() ?: 0.0, relativeAngle = relativeAngle.value.text.toDoubleOrNull() ?: 0.0)
            // With the toggle off no Coriolis object is built, and the latitude and azimuth fields
            // are not read.
            val coriolisEffect = if (coriolisEnabled.value) CoriolisEffect(latitude = coriolisLat.value.text.toDoubleOrNull() ?: 0.0, azimuth = coriolisAz.value.text.toDoubleOrNull() ?: 0.0, true) else null
            // Fewer than two segments yield no wind model, which leaves only the single windSpeed
            // and windDirection in the input; with two or more segments, each blank end becomes
            // 1000.0 and each blank direction 90.0, so segments "0" to "" and "500" to "" both end
            // at 1000.0.
            val windModel = if (windSegments.value.size > 1) WindModel(windSegments.value.map { WindSegment(it.start.text.toDoubleOrNull() ?: 0.0, it.end.text.toDoubleOrNull() ?: 1000.0, it.speed.text.toDoubleOrNull() ?: 0.0, it.direction.text.toDoubleOrNull() ?: 90.0) }) else null
            // The drag model is read here as a DragModelType, then read again below for modelType
            // and for the factory.
            val extended = ExtendedBallisticProperties(bulletProperties = bulletProperties, firearmProperties = firearmProperties, coriolisEffect = coriolisEffect, windModel = windModel, dragModelType = selectedDragModel.value, temperatureSensitivity = tempSensitivity.value.text.toDoubleOrNull() ?: 0.2, referenceTemperature = tempRefTemp.value.text.toDoubleOrNull() ?: 59.0)
            // bulletWeight is parsed twice, and a blank field gives 175.0 in both. Distance, muzzle
            // velocity and coefficient become 0.0 when blank, so empty input reaches the calculator
            // instead of failing here.
            val input = BallisticInput(distance = distance.value.text.toDoubleOrNull() ?: 0.0, muzzleVelocity = muzzleVelocity.value.text.toDoubleOrNull() ?: 0.0, ballisticCoefficient = ballisticCoefficient.value.text.toDoubleOrNull() ?: 0.0, bulletWeight = bulletWeight.value.text.toDoubleOrNull() ?: 175.0, zeroRange = zeroRange.value.text.toDoubleOrNull() ?: 100.0, sightHeight = sightHeight.value.text.toDoubleOrNull() ?: 1.5, windSpeed = windSpeed.value.text.toDoubleOrNull() ?: 0.0, windDirection = windDirection.value.text.toDoubleOrNull() ?: 0.0, temperature = temperature.value.text.toDoubleOrNull() ?: 59.0, pressure = pressure.value.text.toDoubleOrNull() ?: 29.92, humidity = humidity.value.text.toDoubleOrNull() ?: 78.0, altitude = altitude.value.text.toDoubleOrNull() ?: 0.0, modelType = selectedDragModel.value.toBallisticModelType(), extendedProperties = extended)
            // The calculator comes from the same drag-model state, so the input and the calculator
            // follow one selection.
            val calculator = BallisticCalculatorFactory.getAdvancedCalculator(selectedDragModel.value)
            // A throw here skips applyBallisticResult and goes to applyBallisticException, which
            // also receives invalidInputText.
            val output = calculator.calculate(input)
            // Output and error are written together: a success clears any earlier error, and a
            // failed result shows its message instead of its zeros.
            withContext(Dispatchers.Main) { applyBallisticResult(output, invalidInputText, ballisticsOutput, errorMessage) }
        } catch (e: Exception) { withContext(Dispatchers.Main) { applyBallisticException(e, invalidInputText, ballisticsOutput, errorMessage) } } finally { withContext(Dispatchers.Main) { stopCalculating(isCalculating) } }
    }
}
