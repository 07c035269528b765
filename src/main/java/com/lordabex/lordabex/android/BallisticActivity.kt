/*
 * Builds a Compose screen for a ballistic calculator: a form, a preset picker, a calculate button
 * and a results view. Each form field is a mutable state holding the raw TextFieldValue, so typing
 * only changes text and nothing is parsed until the calculation runs. Form fills its main fields
 * from the default profile when it is built, and the preset dialog and "new profile" button load
 * it again. CalculateButton hands every form state, plus the shared output, error and busy states,
 * to BallisticCalculation and launches it. ResultView then shows the error if one is set, or else
 * the output. All of this state lives in activity fields, so a new activity instance starts again
 * from the default profile.
 */
package com.lordabex.lordabex.android

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.annotation.StringRes
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lordabex.lordabex.android.view.DrawerMenu
import com.lordabex.lordabex.android.view.NavBar
import com.lordabex.lordabex.ballistic.model.BallisticInput
import com.lordabex.lordabex.ballistic.model.BallisticOutput
import com.lordabex.lordabex.ballistic.model.BallisticProfile
import com.lordabex.lordabex.ballistic.model.DragModelType
import kotlinx.coroutines.launch
import org.bratetor.common.util.keepDigit

/**
 * The ballistic calculator: a form that starts from the default profile, the calculation through
 * BallisticCalculation, and its results or error.
 */
class BallisticActivity : ComponentActivity() {

    /**
     * Puts BallisticView on a full-screen Surface painted with the theme background, inside the
     * app's dark theme.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MyApplicationTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    BallisticView()
                }
            }
        }
    }

    /**
     * Turns a number into the field's starting text using Double.toString, so 0.308 gives "0.308"
     * and 10.0 gives "10.0".
     */
    private fun field(value: Double) = mutableStateOf(TextFieldValue(value.toString()))

    /**
     * Every form field, as BallisticCalculation reads them.
     */
    private val form = Form()

    /**
     * Inner class, so its properties can use the activity's field helper. The fields from
     * bulletDiameter down to tempRefTemp, and the Coriolis and wind-segment states, are never
     * touched by load. They keep their own starting values (0.308, 1.2, 10.0, 0.2, 59.0) or the
     * user's edits when a preset is loaded.
     */
    inner class Form {
        val dragModel = mutableStateOf(DragModelType.G1)
        val distance = field(0.0)
        val muzzleVelocity = field(0.0)
        val ballisticCoefficient = field(0.0)
        val bulletWeight = field(0.0)
        val zeroRange = field(0.0)
        val sightHeight = field(0.0)
        val windSpeed = field(0.0)
        val windDirection = field(0.0)
        val temperature = field(0.0)
        val pressure = field(0.0)
        val humidity = field(0.0)
        val altitude = field(0.0)
        val bulletDiameter = field(0.308)
        val bulletLength = field(1.2)
        val twistRate = field(10.0)
        val cantAngle = field(0.0)
        val lookAngle = field(0.0)
        val relativeAngle = field(0.0)
        val coriolisEnabled = mutableStateOf(false)
        val coriolisLat = field(0.0)
        val coriolisAz = field(0.0)
        val windSegments = mutableStateOf(listOf<WindSegmentUI>())
        val tempSensitivity = field(0.2)
        val tempRefTemp = field(59.0)

        /** Fills the main fields from a profile's input; the extended fields keep their values. */
        fun load(input: BallisticInput) {
            // Pairs each main field's state with the matching profile value, so one loop does all
            // twelve assignments. A new main field needs a pair here, or it will keep its old text
            // when a profile loads.
            for ((state, value) in listOf(
                distance to input.distance, muzzleVelocity to input.muzzleVelocity,
                ballisticCoefficient to input.ballisticCoefficient, bulletWeight to input.bulletWeight,
                zeroRange to input.zeroRange, sightHeight to input.sightHeight, windSpeed to input.windSpeed,
                windDirection to input.windDirection, temperature to input.temperature,
                pressure to input.pressure, humidity to input.humidity, altitude to input.altitude
            )) {
                // Replaces the whole TextFieldValue rather than only its text, so the field's
                // selection is reset as well.
                state.value = TextFieldValue(value.toString())
            }
            // The drag model is set from the same input, so loading a profile also changes the
            // dropdown.
            dragModel.value = input.dragModelType()
        }

        // Must stay below every property of Form. Property initializers and init blocks run in
        // textual order, so if this block moved up, load would write into fields that are not yet
        // initialized.
        init {
            load(BallisticProfile.default().input)
        }
    }

    /**
     * Written by BallisticCalculation and read by ResultView. It stays null until a result
     * arrives, and while it is null ResultView shows no results.
     */
    private val ballisticsOutput = mutableStateOf<BallisticOutput?>(null)
    /**
     * When set, ResultView shows this text instead of any output.
     */
    private val errorMessage = mutableStateOf<String?>(null)
    /**
     * While true, CalculateButton is disabled and shows the "calculating" label. This stops a
     * second calculation from starting on top of the first.
     */
    private val isCalculating = mutableStateOf(false)

    /**
     * The whole screen: a bar, a scrolling column with the four sections in order, and the drawer
     * drawn on top. Closing the drawer is handled by the outer Box's click handler.
     */
    @Composable
    fun BallisticView() {
        val drawerOpen = remember { mutableStateOf(false) }
        // Animates the drawer's x offset over 200 ms: 0 dp when open, and -180 dp when closed,
        // which shifts it 180 dp to the left.
        val drawerOffset by animateFloatAsState(
            targetValue = if (drawerOpen.value) 0f else -180f,
            animationSpec = tween(200),
            label = ""
        )
        val interactionSource = remember { MutableInteractionSource() }
        // A click handler with a null indication (no ripple) covers the whole screen. A tap that
        // no child takes closes the drawer, and this is what the test's tap near the right edge
        // relies on.
        Box(
            Modifier
                .fillMaxSize()
                .clickable(interactionSource, null) { drawerOpen.value = false }
        ) {
            Column(Modifier.fillMaxSize()) {
                NavBar(
                    R.string.ballistic_title,
                    onClick = { drawerOpen.value = true },
                    content = BallisticContent.emptyBox
                )
                Column(
                    Modifier
                        .verticalScroll(rememberScrollState())
                        .padding(10.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    ProfileButtons()
                    InputForm()
                    CalculateButton()
                    ResultView()
                }
            }
            // Placed after the Column in the Box, so it draws above the form and receives taps
            // where it overlaps.
            DrawerMenu(Modifier.offset(x = drawerOffset.dp))
        }
    }

    /**
     * Two buttons in a row: one opens the preset dialog, the other resets the main fields to the
     * default profile. showPresets is remembered per composition, so the dialog closes if this
     * composable leaves the tree.
     */
    @Composable
    fun ProfileButtons() {
        val showPresets = remember { mutableStateOf(false) }
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            OutlinedButton(onClick = { showPresets.value = true }, content = BallisticContent.loadPresetLabel)
            OutlinedButton(
                onClick = { form.load(BallisticProfile.default().input) },
                content = BallisticContent.newProfileLabel
            )
        }
        if (showPresets.value) {
            AlertDialog(
                onDismissRequest = { showPresets.value = false },
                confirmButton = {
                    TextButton(onClick = { showPresets.value = false }, content = BallisticContent.cancelLabel)
                },
                title = BallisticContent.presetsTitle,
                text = {
                    Column {
                        // Lists one button per preset, labelled with the name paired with each
                        // profile and shown in the order commonPresets returns them.
                        for ((name, profile) in BallisticProfile.commonPresets()) {
                            // Loads the chosen preset, then closes the dialog. Only the main
                            // fields and the drag model change (see Form.load).
                            TextButton(onClick = {
                                form.load(profile.input)
                                showPresets.value = false
                            }) { Text(name) }
                        }
                    }
                }
            )
        }
    }

    /**
     * Section title in bold, using the active colour, which is also the theme's primary colour.
     */
    @Composable
    fun Header(@StringRes text: Int) {
        Text(stringResource(text), color = colorResource(R.color.active_color), fontWeight = FontWeight.Bold)
    }

    @Composable
    fun NumberField(
        @StringRes label: Int,
        @StringRes unit: Int?,
        state: MutableState<TextFieldValue>,
        modifier: Modifier = Modifier.fillMaxWidth()
    ) {
        // Adds the unit in parentheses after the label, so a label "L" with a unit "U" reads "L
        // (U)". A null unit leaves the label bare, as the ballistic coefficient field does.
        val text = stringResource(label) + (unit?.let { " (" + stringResource(it) + ")" } ?: "")
        // Accepts any text. The state keeps exactly what was typed, and any check of the number is
        // left to BallisticCalculation, which is given the invalid-input message.
        OutlinedTextField(
            value = state.value,
            onValueChange = { state.value = it },
            label = { Text(text) },
            singleLine = true,
            modifier = modifier
        )
    }

    /**
     * Shows the input sections in order: basic shot, bullet, firearm, environment, wind segments
     * and Coriolis. The labels and units shown here are the only place where the expected units of
     * each field appear on screen.
     */
    @Composable
    fun InputForm() {
        Header(R.string.ballistic_input)
        DragModelChoice()
        NumberField(R.string.ballistic_distance, R.string.unit_yd, form.distance)
        NumberField(R.string.ballistic_muzzle_velocity, R.string.unit_fps, form.muzzleVelocity)
        NumberField(R.string.ballistic_bc, null, form.ballisticCoefficient)
        NumberField(R.string.ballistic_zero_range, R.string.unit_yd, form.zeroRange)
        NumberField(R.string.ballistic_sight_height, R.string.unit_in, form.sightHeight)

        Header(R.string.ballistic_bullet_props)
        NumberField(R.string.ballistic_bullet_weight, R.string.unit_gr, form.bulletWeight)
        NumberField(R.string.ballistic_bullet_diameter, R.string.unit_in, form.bulletDiameter)
        NumberField(R.string.ballistic_bullet_length, R.string.unit_in, form.bulletLength)

        Header(R.string.ballistic_firearm_props)
        NumberField(R.string.ballistic_twist_rate, R.string.unit_twr, form.twistRate)
        NumberField(R.string.ballistic_cant_angle, R.string.unit_deg, form.cantAngle)
        NumberField(R.string.ballistic_look_angle, R.string.unit_deg, form.lookAngle)
        NumberField(R.string.ballistic_relative_angle, R.string.unit_deg, form.relativeAngle)

        Header(R.string.ballistic_env_params)
        NumberField(R.string.ballistic_wind_speed, R.string.unit_fps, form.windSpeed)
        NumberField(R.string.ballistic_wind_direction, R.string.unit_deg, form.windDirection)
        NumberField(R.string.ballistic_temperature, R.string.unit_f, form.temperature)
        NumberField(R.string.ballistic_pressure, R.string.unit_inhg, form.pressure)
        NumberField(R.string.ballistic_humidity, R.string.unit_pct, form.humidity)
        NumberField(R.string.ballistic_altitude, R.string.unit_m, form.altitude)
        NumberField(R.string.ballistic_temp_sensitivity, R.string.unit_pct, form.tempSensitivity)
        NumberField(R.string.ballistic_ref_temp, R.string.unit_f, form.tempRefTemp)

        WindSegments()

        Header(R.string.ballistic_coriolis)
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(stringResource(R.string.ballistic_coriolis_enabled))
            Switch(checked = form.coriolisEnabled.value, onCheckedChange = { form.coriolisEnabled.value = it })
        }
        // The latitude and azimuth fields appear only while the switch is on. Their states keep
        // their values when hidden, so turning the switch off and on again shows the old numbers.
        if (form.coriolisEnabled.value) {
            NumberField(R.string.ballistic_latitude, R.string.unit_deg, form.coriolisLat)
            NumberField(R.string.ballistic_azimuth, R.string.unit_deg, form.coriolisAz)
        }
    }

    /**
     * The drag models the calculators have tables for.
     */
    private val dragModels = mapOf(
        DragModelType.G1 to R.string.drag_model_g1, DragModelType.G2 to R.string.drag_model_g2,
        DragModelType.G5 to R.string.drag_model_g5, DragModelType.G6 to R.string.drag_model_g6,
        DragModelType.G7 to R.string.drag_model_g7, DragModelType.G8 to R.string.drag_model_g8,
        DragModelType.GL to R.string.drag_model_gl, DragModelType.RA4 to R.string.drag_model_ra4
    )

    /**
     * Read-only text field showing the current model's name, with an arrow that opens a menu of
     * every entry in dragModels. form.dragModel must hold one of the map's keys, because getValue
     * throws for any other type.
     */
    @Composable
    fun DragModelChoice() {
        val expanded = remember { mutableStateOf(false) }
        Box {
            OutlinedTextField(
                value = stringResource(dragModels.getValue(form.dragModel.value)),
                onValueChange = {},
                readOnly = true,
                label = BallisticContent.dragModelLabel,
                trailingIcon = {
                    IconButton(onClick = { expanded.value = true }, content = BallisticContent.dropDownIcon)
                },
                modifier = Modifier.fillMaxWidth()
            )
            DropdownMenu(expanded = expanded.value, onDismissRequest = { expanded.value = false }) {
                // mapOf keeps insertion order, so the menu lists G1 through RA4 in the order they
                // are declared.
                for ((type, name) in dragModels) {
                    DropdownMenuItem(text = { Text(stringResource(name)) }, onClick = {
                        form.dragModel.value = type
                        expanded.value = false
                    })
                }
            }
        }
    }

    /**
     * One row per wind segment, followed by an add button. The whole list lives in a single state,
     * and every edit, removal or addition assigns a new list, which is what triggers
     * recomposition.
     */
    @Composable
    fun WindSegments() {
        Header(R.string.ballistic_wind_segments)
        for (segment in form.windSegments.value) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                // Finds the segment to replace by id, not by position, so an edit lands on the
                // right row even if earlier rows were removed.
                val update = { changed: WindSegmentUI ->
                    form.windSegments.value = form.windSegments.value.map { if (it.id == segment.id) changed else it }
                }
                SegmentField(segment.start, BallisticContent.windStartLabel, Modifier.weight(1f)) {
                    update(segment.copy(start = it))
                }
                SegmentField(segment.end, BallisticContent.windEndLabel, Modifier.weight(1f)) {
                    update(segment.copy(end = it))
                }
                SegmentField(segment.speed, BallisticContent.windSpeedLabel, Modifier.weight(1f)) {
                    update(segment.copy(speed = it))
                }
                SegmentField(segment.direction, BallisticContent.windDirectionLabel, Modifier.weight(1f)) {
                    update(segment.copy(direction = it))
                }
                // Removes only the segment with this id; the ids of the other segments stay the
                // same.
                IconButton(
                    onClick = { form.windSegments.value = form.windSegments.value.filter { it.id != segment.id } },
                    content = BallisticContent.removeIcon
                )
            }
        }
        // A new segment starts where the last one ends, or at "0" when there are none, and
        // defaults to end 1000, speed 0 and direction 90. Its id is one more than the largest id
        // so far: with ids 1 and 3 the new one is 4, and an empty list gives 1. Because
        // TextFieldValue is immutable, the new start is only the last end's text at that moment,
        // and later edits to that end do not carry over.
        OutlinedButton(onClick = {
            val segments = form.windSegments.value
            val start = segments.lastOrNull()?.end ?: TextFieldValue("0")
            val next = WindSegmentUI(
                (segments.maxOfOrNull { it.id } ?: 0) + 1,
                start,
                TextFieldValue("1000"),
                TextFieldValue("0"),
                TextFieldValue("90")
            )
            form.windSegments.value = segments + next
        }, content = BallisticContent.addWindLabel)
    }

    /**
     * Stateless field for one wind-segment value. The caller owns the value and applies each
     * change through onChange.
     */
    @Composable
    fun SegmentField(
        value: TextFieldValue,
        label: @Composable () -> Unit,
        modifier: Modifier,
        onChange: (TextFieldValue) -> Unit
    ) {
        OutlinedTextField(
            value = value,
            onValueChange = onChange,
            label = label,
            singleLine = true,
            modifier = modifier
        )
    }

    /**
     * Full-width button that starts one calculation. The launched coroutine belongs to the
     * composition's scope, so it is cancelled if the button leaves the composition.
     */
    @Composable
    fun CalculateButton() {
        val scope = rememberCoroutineScope()
        // Resolved here because stringResource can only be called during composition, not inside
        // the onClick lambda.
        val invalidInputText = stringResource(R.string.ballistic_invalid_input)
        // Read during composition, so the button's enabled state and label recompose when the flag
        // changes.
        val calculating = isCalculating.value
        Button(
            onClick = {
                isCalculating.value = true
                val calculation = with(form) {
                    // Arguments are positional, so this order must match BallisticCalculation's
                    // parameters exactly. Swapping two fields of the same type would still compile
                    // but feed the wrong values.
                    BallisticCalculation(
                        dragModel, bulletDiameter, bulletLength, bulletWeight, twistRate, cantAngle, lookAngle,
                        relativeAngle, coriolisEnabled, coriolisLat, coriolisAz, windSegments, tempSensitivity,
                        tempRefTemp, distance, muzzleVelocity, ballisticCoefficient, zeroRange, sightHeight,
                        windSpeed, windDirection, temperature, pressure, humidity, altitude, invalidInputText,
                        ballisticsOutput, errorMessage, isCalculating
                    )
                }
                scope.launch { calculation(this) }
            },
            enabled = !calculating,
            modifier = Modifier.fillMaxWidth()
        ) {
            // The label follows the same isCalculating read that disables the button.
            Text(stringResource(if (calculating) R.string.ballistic_calculating else R.string.ballistic_calculate))
        }
    }

    /**
     * One label and value line. The value is converted to Float and given to keepDigit with digits
     * (2 by default), then followed by a space and the unit text when a unit is given.
     */
    @Composable
    fun ResultRow(@StringRes label: Int, value: Double, @StringRes unit: Int?, digits: Int = 2) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(stringResource(label))
            Text(value.toFloat().keepDigit(digits) + (unit?.let { " " + stringResource(it) } ?: ""))
        }
    }

    /**
     * An error takes priority: it is shown in red and nothing else is drawn. With no error and no
     * output, this draws nothing at all.
     */
    @Composable
    fun ResultView() {
        errorMessage.value?.let {
            Text(stringResource(R.string.ballistic_error) + ": " + it, color = Color.Red)
            return
        }
        // Shows nothing until the first result has been stored.
        val output = ballisticsOutput.value ?: return
        Header(R.string.ballistic_result)
        ResultRow(R.string.ballistic_drop, output.drop, R.string.unit_yd)
        ResultRow(R.string.ballistic_windage, output.windage, R.string.unit_yd)
        ResultRow(R.string.ballistic_time, output.timeOfFlight, R.string.unit_s, 3)
        ResultRow(R.string.ballistic_velocity, output.impactVelocity, R.string.unit_fps, 1)
        ResultRow(R.string.ballistic_energy, output.impactEnergy, R.string.unit_j, 1)
        ResultRow(R.string.ballistic_max_ordinate, output.maxOrdinate, R.string.unit_yd)
        ResultRow(R.string.ballistic_max_ordinate_range, output.maxOrdinateRange, R.string.unit_yd, 1)
        ResultRow(R.string.ballistic_spin_drift, output.totalSpinDrift, R.string.unit_yd, 3)
        ResultRow(R.string.ballistic_coriolis_h, output.totalCoriolisHorizontal, R.string.unit_yd, 3)
        ResultRow(R.string.ballistic_coriolis_v, output.totalCoriolisVertical, R.string.unit_yd, 3)
        // The stability factor has no unit, so its row shows the bare number.
        ResultRow(R.string.ballistic_stability, output.stabilityFactor, null)
        ResultRow(R.string.ballistic_adj_velocity, output.temperatureAdjustedVelocity, R.string.unit_fps, 1)

        Header(R.string.ballistic_trajectory)
        // These header columns must keep the same order as the four cells built for each
        // trajectory point below.
        val columns = listOf(
            R.string.ballistic_range,
            R.string.ballistic_drop,
            R.string.ballistic_velocity,
            R.string.ballistic_time
        )
        // The header uses the same TableRow as the data rows, but in bold, so the columns line up.
        TableRow(columns.map { stringResource(it) }, bold = true)
        for (point in output.trajectory) {
            // Range and velocity are shown with 1 digit, drop with 2 and time with 3, as in the
            // summary rows above.
            TableRow(listOf(point.range.toFloat().keepDigit(1), point.drop.toFloat().keepDigit(2),
                point.velocity.toFloat().keepDigit(1), point.time.toFloat().keepDigit(3)))
        }
    }

    /**
     * Gives every cell the same width weight, so each row splits into equal columns whatever the
     * text lengths.
     */
    @Composable
    fun TableRow(cells: List<String>, bold: Boolean = false) {
        Row(Modifier.fillMaxWidth().background(colorResource(R.color.list_bg_color))) {
            for (cell in cells) {
                Text(cell, Modifier.weight(1f), fontSize = 12.sp, fontWeight = if (bold) FontWeight.Bold else null)
            }
        }
    }
}
