/*
 * Builds the Compose screen where a user sets a shot's brew temperature, dose, yield, shot time,
 * pre-infusion and grind note, as step 3 of a multi-step flow. The screen copies the incoming
 * draft into local state, lets the sliders, switch and text field edit that state, and only
 * reports it back as a new ShotParamsDraft through onParamsChanged, just before calling
 * onContinue. A suggestion computed from roast, drink, milk, basket and policy can overwrite the
 * numeric fields in one tap, and a reset button restores fixed values. The private helpers snap
 * slider values to a grid, pick a shot time from the yield-to-dose ratio and format numbers in the
 * device locale.
 */
package com.talberel.ui.screens.shotparams

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.KeyboardArrowDown
import androidx.compose.material.icons.outlined.KeyboardArrowUp
import androidx.compose.material.icons.outlined.Lightbulb
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.talberel.R
import com.talberel.domain.defaults.DefaultsSuggester
import com.talberel.domain.enums.DrinkType
import com.talberel.domain.enums.MilkType
import com.talberel.domain.enums.PreInfusionPolicy
import com.talberel.domain.enums.RoastLevel
import com.talberel.domain.model.ShotParamsDraft
import com.talberel.domain.offline.OfflineRecommendationKB.Limits
import com.talberel.ui.components.ShotFlowStepState
import com.talberel.ui.components.ShotFlowTopBar
import com.talberel.ui.theme.TalbeRelTheme
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Each field lives in local state keyed on draft, so edits stay on this screen until Continue is
 * pressed, and any change to the draft passed in discards unsaved edits and reseeds from it. With
 * a null draft, the fallbacks are 93 °C, 18 g in, 36 g out, 30 s, pre-infusion off, and an empty
 * grind note.
 */
@Composable
fun ShotParameterScreen(
    stepState: ShotFlowStepState,
    draft: ShotParamsDraft?,
    roastLevel: RoastLevel,
    drinkType: DrinkType,
    milkType: MilkType?,
    basketSize: Double?,
    preInfusionPolicy: PreInfusionPolicy,
    onStepSelected: (Int) -> Unit,
    onHome: () -> Unit,
    onStartOver: () -> Unit,
    onContinue: () -> Unit,
    onParamsChanged: (ShotParamsDraft) -> Unit,
    modifier: Modifier = Modifier
) {
    // The spacing tokens come from the app theme, so the padding between sections follows the
    // theme rather than fixed dp values.
    val spacing = TalbeRelTheme.spacing

    var brewTemp by remember(draft) { mutableStateOf(draft?.temperature ?: 93.0) }
    var dose by remember(draft) { mutableStateOf(draft?.dose ?: 18.0) }
    var yieldValue by remember(draft) { mutableStateOf(draft?.yield ?: 36.0) }
    var shotTime by remember(draft) { mutableStateOf(draft?.time ?: 30.0) }
    // The policy is checked once per composition, and both pre-infusion states below depend on it,
    // so a disallowed policy always seeds them as off and 0.0 whatever the draft says.
    val policyAllowsPreInfusion = preInfusionPolicy == PreInfusionPolicy.ALLOWED
    // This state is also keyed on the policy, so switching the policy to a disallowed value resets
    // the switch even if the draft stays the same.
    var preInfusionEnabled by remember(draft, preInfusionPolicy) {
        mutableStateOf(if (policyAllowsPreInfusion) draft?.preInfusionEnabled ?: false else false)
    }
    // A stored time is taken only when the draft has pre-infusion enabled. For example, a draft
    // with the flag off and a time of 5.0 still starts at 0.0, so a hidden leftover value never
    // comes back.
    var preInfusionTime by remember(draft, preInfusionPolicy) {
        mutableStateOf(
            when {
                !policyAllowsPreInfusion || draft == null -> 0.0
                draft.preInfusionEnabled -> draft.preInfusionTime
                else -> 0.0
            }
        )
    }
    // The grind note is free text with no parsing, and an empty string means no note was given.
    var grindSetting by remember(draft) { mutableStateOf(draft?.grindSetting ?: "") }

    // The suggestion is recomputed only when one of the five inputs changes, not on every
    // recomposition caused by slider movement.
    val suggestion = remember(roastLevel, drinkType, milkType, basketSize, preInfusionPolicy) {
        DefaultsSuggester.suggest(roastLevel, drinkType, milkType, basketSize, preInfusionPolicy)
    }
    // Keying on suggestion collapses the details panel whenever the inputs produce a different
    // suggestion, so an open panel never shows values the user has not yet seen expand.
    var showSuggestionDetails by remember(suggestion) { mutableStateOf(false) }

    // One scroll state is kept across recompositions so the column keeps its position while
    // sliders change the values above it.
    val scrollState = rememberScrollState()

    // The top bar always reports step 3 and passes the navigation callbacks through unchanged.
    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            ShotFlowTopBar(
                currentStep = 3,
                stepState = stepState,
                onStepSelected = onStepSelected,
                onHome = onHome,
                onStartOver = onStartOver
            )
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .padding(innerPadding)
                .verticalScroll(scrollState)
                .padding(horizontal = spacing.default, vertical = spacing.medium),
            verticalArrangement = Arrangement.spacedBy(spacing.section)
        ) {
            // This is a static header card. Its title and description come from string resources
            // and have no link to the state.
            InstructionCard(
                title = stringResource(R.string.shot_params_header_title),
                description = stringResource(R.string.shot_params_header_description)
            )

            // Applying overwrites temperature, dose, yield, time and pre-infusion, but never the
            // grind note. The temperature goes through the same rounding call the card uses for
            // its preview, so the applied value matches what was shown.
            DefaultsSuggestionCard(
                expanded = showSuggestionDetails,
                onToggle = { showSuggestionDetails = !showSuggestionDetails },
                onApply = {
                    brewTemp = DefaultsSuggester.roundedTemperatureForMilkDrink(
                        suggestion.temperature, milkType
                    )
                    dose = suggestion.dose
                    yieldValue = suggestion.yield
                    shotTime = recommendedShotTime(dose = dose, yield = yieldValue).coerceIn(Limits.UI_TIME_RANGE)

                    // The suggested pre-infusion only applies when the policy allows it
                    if (policyAllowsPreInfusion) {
                        // The switch follows the suggestion, and the time is taken only when the
                        // suggestion enables it, which keeps the rule that a disabled switch means
                        // a time of 0.0.
                        preInfusionEnabled = suggestion.preInfusionEnabled
                        preInfusionTime = if (suggestion.preInfusionEnabled) suggestion.preInfusionTime else 0.0
                    } else {
                        // With a disallowed policy, apply always leaves pre-infusion off and
                        // zeroed, whatever the suggestion holds.
                        preInfusionEnabled = false
                        preInfusionTime = 0.0
                    }
                },
                suggestion = suggestion,
                milkType = milkType
            )

            // Brew temperature
            ParameterSlider(
                title = stringResource(R.string.shot_params_brew_temp),
                value = brewTemp,
                onValueChange = { brewTemp = it },
                valueFormatter = { "${formatDecimal(it, 1)}\u00b0C" },
                minLabel = stringResource(R.string.shot_params_temp_min),
                maxLabel = stringResource(R.string.shot_params_temp_max),
                range = Limits.UI_TEMP_RANGE,
                step = 0.5
            )

            // Dose
            ParameterSlider(
                title = stringResource(R.string.shot_params_dose_in),
                value = dose,
                onValueChange = { dose = it },
                valueFormatter = { "${formatDecimal(it, 1)} g" },
                minLabel = stringResource(R.string.shot_params_dose_min),
                maxLabel = stringResource(R.string.shot_params_dose_max),
                range = Limits.UI_DOSE_RANGE,
                step = 0.1
            )

            // Yield
            ParameterSlider(
                title = stringResource(R.string.shot_params_yield_out),
                value = yieldValue,
                onValueChange = { yieldValue = it },
                valueFormatter = { "${formatDecimal(it, 1)} g" },
                minLabel = stringResource(R.string.shot_params_yield_min),
                maxLabel = stringResource(R.string.shot_params_yield_max),
                range = Limits.UI_YIELD_RANGE,
                step = 0.1
            )

            // The guard avoids dividing by zero, which for Doubles would give Infinity or NaN
            // rather than throw. For example, 36 g out of 18 g in gives 2.0, shown as "2.00"
            // through formatDecimal.
            val ratio = if (dose > 0.0) yieldValue / dose else 0.0
            // The ratio line is left out entirely when the dose is not positive, instead of
            // showing 0.00.
            if (dose > 0.0) {
                Text(
                    text = stringResource(R.string.shot_params_ratio, formatDecimal(ratio, 2)),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }

            // Shot time
            ParameterSlider(
                title = stringResource(R.string.shot_params_shot_time),
                value = shotTime,
                onValueChange = { shotTime = it },
                valueFormatter = { "${formatDecimal(it, 0)} s" },
                minLabel = stringResource(R.string.shot_params_time_min),
                maxLabel = stringResource(R.string.shot_params_time_max),
                range = Limits.UI_TIME_RANGE,
                step = 1.0
            )

            // Pre-infusion
            PreInfusionSection(
                enabled = preInfusionEnabled,
                seconds = preInfusionTime,
                onEnabledChanged = { newValue ->
                    preInfusionEnabled = newValue
                    if (!newValue) {
                        // Turning the switch off zeroes the time, so Continue and a later
                        // re-enable never see a stale value.
                        preInfusionTime = 0.0
                    } else if (preInfusionTime == 0.0) {
                        // Turning the switch on from 0.0 seeds 3 seconds so the slider does not
                        // open at its lower end. A non-zero time is kept as it is.
                        preInfusionTime = 3.0
                    }
                },
                onSecondsChanged = { preInfusionTime = it }
            )

            // Grind setting
            OutlinedTextField(
                value = grindSetting,
                onValueChange = { grindSetting = it.take(40) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.shot_params_grind_label)) },
                supportingText = { Text(stringResource(R.string.shot_params_grind_hint)) }
            )

            // The row holds only the reset button. It restores the same constants used as
            // null-draft fallbacks, leaves the grind note untouched, and ignores both the
            // suggestion and the policy.
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Reset only changes local state. Nothing is reported to the caller until Continue
                // is pressed.
                OutlinedButton(onClick = {
                    brewTemp = 93.0
                    dose = 18.0
                    yieldValue = 36.0
                    shotTime = 30.0
                    preInfusionEnabled = false
                    preInfusionTime = 0.0
                }) { Text(stringResource(R.string.shot_params_reset_defaults)) }
            }

            // Navigation
            Button(
                onClick = {
                    onParamsChanged(
                        ShotParamsDraft(
                            temperature = brewTemp,
                            dose = dose,
                            yield = yieldValue,
                            time = shotTime,
                            preInfusionEnabled = preInfusionEnabled,
                            preInfusionTime = if (preInfusionEnabled) preInfusionTime else 0.0,
                            grindSetting = grindSetting
                        )
                    )
                    onContinue()
                },
                modifier = Modifier.fillMaxWidth()
            ) {
                // onParamsChanged runs before onContinue, so the caller holds the new draft before
                // it moves on. The time is written as 0.0 whenever the switch is off.
                Text(stringResource(R.string.shot_params_continue))
            }
        }
    }
}

/**
 * The header row toggles the panel, and the body is composed only while expanded. Apply is
 * delegated to onApply, so this card never changes state itself.
 */
@Composable
private fun DefaultsSuggestionCard(
    expanded: Boolean,
    onToggle: () -> Unit,
    onApply: () -> Unit,
    suggestion: DefaultsSuggester.Suggestion,
    milkType: MilkType?
) {
    // surfaceVariant sets this card apart from the surface-coloured parameter cards below it.
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)
    ) {
        Column {
            // The whole header row is the click target, not only the arrow icon.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onToggle() }
                    .padding(horizontal = 16.dp, vertical = 14.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Both icons have a null content description, so screen readers read only the
                // title text in this row.
                Icon(
                    imageVector = Icons.Outlined.Lightbulb,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.primary
                )
                Spacer(modifier = Modifier.width(12.dp))
                Text(
                    text = stringResource(R.string.shot_defaults_suggestion_title),
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold
                )
                // The weighted spacer pushes the arrow to the row's right edge.
                Spacer(modifier = Modifier.weight(1f))
                // The arrow points up while expanded and down while collapsed, mirroring the state
                // the click will toggle away from.
                Icon(
                    imageVector = if (expanded) Icons.Outlined.KeyboardArrowUp else Icons.Outlined.KeyboardArrowDown,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }

            if (expanded) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)
                        .padding(bottom = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    Text(
                        text = stringResource(R.string.shot_defaults_suggestion_subtitle),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )

                    // The preview uses the same rounding call as onApply, so the displayed
                    // temperature equals the applied one.
                    val temp = DefaultsSuggester.roundedTemperatureForMilkDrink(suggestion.temperature, milkType)
                    // Temperature, dose and yield are passed to the resource format as raw
                    // Doubles. The pattern in the string resource decides their precision.
                    Text(
                        text = stringResource(
                            R.string.shot_defaults_preview_line1_format,
                            temp,
                            suggestion.dose,
                            suggestion.yield
                        ),
                        style = MaterialTheme.typography.bodySmall,
                        fontFamily = FontFamily.Monospace
                    )

                    // The time comes from the suggested dose and yield, not from the slider state,
                    // so it previews what Apply would set before clamping to the UI time range.
                    val recommendedTime = recommendedShotTime(suggestion.dose, suggestion.yield)
                    Row {
                        Text(
                            text = stringResource(R.string.shot_defaults_preview_time_format, recommendedTime),
                            style = MaterialTheme.typography.bodySmall,
                            fontFamily = FontFamily.Monospace
                        )

                        // The pre-infusion part is added to the same row only when the suggestion
                        // enables it.
                        if (suggestion.preInfusionEnabled) {
                            Text(
                                text = stringResource(
                                    R.string.shot_defaults_preview_preinf_format,
                                    suggestion.preInfusionTime
                                ),
                                style = MaterialTheme.typography.bodySmall,
                                fontFamily = FontFamily.Monospace
                            )
                        }
                    }

                    // The Apply button appears only in the expanded body, so the user must open
                    // the details before the suggestion can overwrite the fields.
                    Button(
                        onClick = onApply,
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Text(text = stringResource(R.string.shot_defaults_suggestion_apply))
                    }
                }
            }
        }
    }
}

/**
 * Draws an icon beside a title and description. The icon is optional and defaults to an info
 * glyph.
 */
@Composable
private fun InstructionCard(
    title: String,
    description: String,
    icon: ImageVector = Icons.Outlined.Info
) {
    // Padding and the gap between title and description come from theme spacing tokens.
    val spacing = TalbeRelTheme.spacing
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = TalbeRelTheme.colors.cardBackground)
    ) {
        // Top alignment keeps the icon level with the title when the description wraps over
        // several lines.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(spacing.card),
            verticalAlignment = Alignment.Top
        ) {
            Icon(
                imageVector = icon,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.primary
            )
            Spacer(modifier = Modifier.width(12.dp))
            Column {
                Text(
                    text = title,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold
                )
                Spacer(modifier = Modifier.height(spacing.tight))
                Text(
                    text = description,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
    }
}

/**
 * The displayed value and the slider both show the value passed in, and every drag result is
 * snapped to the step grid and clamped to the range before it reaches onValueChange. The caller
 * owns the state.
 */
@Composable
private fun ParameterSlider(
    title: String,
    value: Double,
    onValueChange: (Double) -> Unit,
    valueFormatter: (Double) -> String,
    minLabel: String,
    maxLabel: String,
    range: ClosedFloatingPointRange<Double>,
    step: Double
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text(
                text = title,
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.SemiBold
            )
            Text(
                text = valueFormatter(value),
                style = MaterialTheme.typography.bodyLarge,
                fontWeight = FontWeight.Medium
            )
            // Slider steps count only the stops between the two ends. For example, a span of 8
            // with step 0.5 gives 16 intervals, so 15 inner stops and 17 positions in all.
            val steps = ((range.endInclusive - range.start) / step).roundToInt() - 1
            // The slider works in Float while the state is Double, so values are converted on the
            // way in and back to Double before snapping.
            Slider(
                value = value.toFloat(),
                onValueChange = { rawValue ->
                    onValueChange(
                        snapToStep(rawValue.toDouble(), step)
                            .coerceIn(range.start, range.endInclusive)
                    )
                },
                valueRange = range.start.toFloat()..range.endInclusive.toFloat(),
                steps = steps,
                colors = SliderDefaults.colors(
                    thumbColor = MaterialTheme.colorScheme.primary,
                    activeTrackColor = MaterialTheme.colorScheme.primary
                )
            )
            // The end labels are separate strings from the caller and are not derived from the
            // range values.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Text(text = minLabel, style = MaterialTheme.typography.bodySmall)
                Text(text = maxLabel, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

/**
 * The time slider is composed only while the switch is on, so a disabled section shows just the
 * title, hint and switch.
 */
@Composable
private fun PreInfusionSection(
    enabled: Boolean,
    seconds: Double,
    onEnabledChanged: (Boolean) -> Unit,
    onSecondsChanged: (Double) -> Unit
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = stringResource(R.string.shot_params_preinfusion),
                        style = MaterialTheme.typography.titleSmall,
                        fontWeight = FontWeight.SemiBold
                    )
                    Text(
                        text = stringResource(R.string.shot_params_preinfusion_hint),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                // The switch hands its new value straight to the caller, which applies the zeroing
                // and 3-second seeding rules.
                Switch(
                    checked = enabled,
                    onCheckedChange = onEnabledChanged,
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = MaterialTheme.colorScheme.primary
                    )
                )
            }

            if (enabled) {
                // The range 0 to 10 with 9 inner steps gives 11 whole-second positions. Each value
                // is snapped to 1.0 and then clamped to the shared pre-infusion limit.
                Slider(
                    value = seconds.toFloat(),
                    onValueChange = { rawValue ->
                        onSecondsChanged(
                            snapToStep(rawValue.toDouble(), 1.0).coerceIn(Limits.UI_PRE_INF_RANGE)
                        )
                    },
                    valueRange = 0f..10f,
                    steps = 9
                )
                // The label shows whole seconds. For example, 3.0 formats as "3".
                Text(
                    text = stringResource(
                        R.string.shot_params_preinfusion_value,
                        formatDecimal(seconds, 0)
                    ),
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}

/**
 * Rounds to the nearest multiple of step. For example, 93.26 with step 0.5 gives 186.52, which
 * rounds to 187 and returns 93.5.
 */
private fun snapToStep(value: Double, step: Double): Double {
    val quotient = (value / step).roundToInt()
    return quotient * step
}

/**
 * Maps the yield-to-dose ratio onto three fixed times. For example, 18 g in gives 22 s at 27 g out
 * (ratio 1.5), 25 s at 36 g out (ratio 2.0) and 28 s at 45 g out (ratio 2.5).
 */
private fun recommendedShotTime(dose: Double, yield: Double): Double {
    // A non-positive or non-finite dose, or a non-finite yield, returns the middle value of 25 s
    // instead of dividing. A yield of 0 passes this check and gives ratio 0, so 22 s.
    if (dose <= 0.0 || dose.isInfinite() || dose.isNaN() || yield.isInfinite() || yield.isNaN()) return 25.0
    val ratio = yield / dose
    return when {
        ratio < 1.6 -> 22.0
        // The upper bound is inclusive, so a ratio of exactly 2.4 still gives 25 s, while exactly
        // 1.6 also falls in this band.
        ratio <= 2.4 -> 25.0
        else -> 28.0
    }
}

/**
 * Uses the device locale, so the decimal separator can be a comma, as in 93,5. With zero decimals
 * the value is rounded, so 29.6 becomes "30".
 */
private fun formatDecimal(value: Double, decimals: Int): String =
    String.format(Locale.getDefault(), "%.${decimals}f", value)

/**
 * The preview holds its own state and rebuilds the draft from it, so pressing Continue writes back
 * and exercises the reset-on-new-draft path.
 */
@Preview(showBackground = true)
@Composable
private fun ShotParameterScreenPreview() {
    var brew by remember { mutableStateOf(93.0) }
    var dose by remember { mutableStateOf(18.0) }
    var yieldValue by remember { mutableStateOf(36.0) }
    var shot by remember { mutableStateOf(30.0) }
    var preEnabled by remember { mutableStateOf(false) }
    var preTime by remember { mutableStateOf(0.0) }
    TalbeRelTheme {
        // The preview uses a medium-roast espresso with no milk, an 18.0 basket and pre-infusion
        // allowed, so the suggestion card and the switch are both active.
        ShotParameterScreen(
            stepState = ShotFlowStepState(
                step1Filled = true,
                step2Filled = true,
                step3Filled = true,
                step4Filled = false,
                step5Filled = false
            ),
            draft = ShotParamsDraft(
                temperature = brew,
                dose = dose,
                yield = yieldValue,
                time = shot,
                preInfusionEnabled = preEnabled,
                preInfusionTime = preTime,
                grindSetting = ""
            ),
            roastLevel = RoastLevel.MEDIUM,
            drinkType = DrinkType.ESPRESSO,
            milkType = null,
            basketSize = 18.0,
            preInfusionPolicy = PreInfusionPolicy.ALLOWED,
            onStepSelected = {},
            onHome = {},
            onStartOver = {},
            onContinue = {},
            onParamsChanged = { updated ->
                brew = updated.temperature
                dose = updated.dose
                yieldValue = updated.yield
                shot = updated.time
                preEnabled = updated.preInfusionEnabled
                preTime = updated.preInfusionTime
            }
        )
    }
}
