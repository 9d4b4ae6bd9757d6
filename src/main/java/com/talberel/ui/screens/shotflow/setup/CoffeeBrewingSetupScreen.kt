/*
 * Builds the first shot-flow step, where the user names the coffee, picks the drink and milk, sets
 * the roast and describes the beans. The only local state is each dropdown's open flag. Every
 * value, including the validation messages, is read from CoffeeBrewingSetupState, and every edit,
 * navigation tap and Next press leaves through a callback. The caller must therefore fold each
 * change into a new state before the screen shows it. The body is a scrolling column of cards, and
 * the private sections share the same card, text-field, dropdown and hint helpers below.
 */
package com.talberel.ui.screens.shotflow.setup

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.talberel.R
import com.talberel.domain.data.CoffeeReferenceData
import com.talberel.domain.enums.DrinkType
import com.talberel.domain.enums.MilkType
import com.talberel.domain.enums.RoastLevel
import com.talberel.ui.components.ShotFlowStepState
import com.talberel.ui.components.ShotFlowTopBar
import com.talberel.ui.theme.TalbeRelTheme
import java.util.UUID
import kotlin.math.roundToInt

/**
 * Step 1 of the shot flow. Stateless: every value comes from state, and every edit goes out
 * through a callback. The roaster field reports through onRoasterNameChange and the coffee field
 * through onCoffeeNameChange.
 */
@Composable
fun CoffeeBrewingSetupScreen(
    state: CoffeeBrewingSetupState,
    shotFlowState: ShotFlowStepState,
    onRoasterNameChange: (String) -> Unit,
    onCoffeeNameChange: (String) -> Unit,
    onDrinkTypeChange: (DrinkType) -> Unit,
    onMilkTypeChange: (MilkType?) -> Unit,
    onRoastLevelChange: (RoastLevel) -> Unit,
    onBeanCompositionModeChange: (BeanCompositionModeState) -> Unit,
    onComponentCountryChange: (UUID, String) -> Unit,
    onComponentPercentageChange: (UUID, Float) -> Unit,
    onComponentProcessingChange: (UUID, String) -> Unit,
    onComponentVarietyChange: (UUID, String) -> Unit,
    onAddComponent: () -> Unit,
    onRemoveComponent: (UUID) -> Unit,
    onOpenPreferredCountries: () -> Unit,
    onStepNavigate: (Int) -> Unit,
    onFinishSession: () -> Unit,
    onFinishSessionAndCreateAnother: () -> Unit,
    onStep1Complete: () -> Unit,
    modifier: Modifier = Modifier
) {
    val spacing = TalbeRelTheme.spacing

    // The top bar is told this is step 1. Tapping another step, home or start-over is passed to
    // the caller unchanged, and this screen does not intercept any of them.
    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            ShotFlowTopBar(
                currentStep = 1,
                stepState = shotFlowState,
                onStepSelected = onStepNavigate,
                onHome = onFinishSession,
                onStartOver = onFinishSessionAndCreateAnother
            )
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = spacing.default, vertical = spacing.medium),
            verticalArrangement = Arrangement.spacedBy(spacing.default)
        ) {
            // The cards are stacked in the order the user fills them in. The column scrolls
            // because the beans section grows with each added component.
            HeaderCard()

            // Shown after a failed Next until the next validation passes.
            if (state.showValidationBanner) {
                // The banner sits at the top, above every section, so it is visible after Next
                // without scrolling. The errors for single fields appear beside those fields.
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer)
                ) {
                    Text(
                        text = stringResource(R.string.coffee_setup_validation_fix_fields),
                        modifier = Modifier.padding(16.dp),
                        color = MaterialTheme.colorScheme.onErrorContainer
                    )
                }
            }

            // The roaster and coffee names are single-line text fields. Each shows its error
            // string from state, when there is one, as supporting text under the field, and every
            // keystroke is passed on unfiltered.
            IdentitySection(
                state = state,
                onRoasterChange = onRoasterNameChange,
                onCoffeeChange = onCoffeeNameChange
            )

            ServingSection(
                state = state,
                onDrinkTypeChange = onDrinkTypeChange,
                onMilkTypeChange = onMilkTypeChange
            )

            // Only the roast level is passed in, because the roast section reads nothing else from
            // the state.
            RoastSection(
                roastLevel = state.roastLevel,
                onRoastLevelChange = onRoastLevelChange
            )

            // Every bean callback goes through unchanged. BeansSection decides from state.beanMode
            // which controls to show.
            BeansSection(
                state = state,
                onBeanCompositionModeChange = onBeanCompositionModeChange,
                onComponentCountryChange = onComponentCountryChange,
                onComponentPercentageChange = onComponentPercentageChange,
                onComponentProcessingChange = onComponentProcessingChange,
                onComponentVarietyChange = onComponentVarietyChange,
                onAddComponent = onAddComponent,
                onRemoveComponent = onRemoveComponent,
                onOpenPreferredCountries = onOpenPreferredCountries
            )

            // The button is always enabled, and this screen checks nothing itself. Whatever
            // onStep1Complete decides comes back only through state, for example as
            // showValidationBanner and the error fields.
            Button(
                onClick = onStep1Complete,
                modifier = Modifier.fillMaxWidth(),
                shape = MaterialTheme.shapes.medium
            ) {
                Text(stringResource(R.string.coffee_setup_button_next))
            }
            Text(
                text = stringResource(R.string.coffee_setup_button_next_hint),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}

/**
 * A static intro card with no parameters. It reads only theme values and string resources, so it
 * looks the same in every state.
 */
@Composable
private fun HeaderCard() {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = TalbeRelTheme.colors.cardBackground)
    ) {
        // Top alignment keeps the icon level with the title when the description wraps onto
        // several lines.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(TalbeRelTheme.spacing.card),
            verticalAlignment = Alignment.Top
        ) {
            Icon(
                imageVector = Icons.Outlined.Info,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.primary
            )
            Spacer(modifier = Modifier.width(12.dp))
            Column {
                Text(
                    text = stringResource(R.string.coffee_setup_header_title),
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold
                )
                Spacer(modifier = Modifier.height(TalbeRelTheme.spacing.tight))
                Text(
                    text = stringResource(R.string.coffee_setup_header_description),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
    }
}

/**
 * Both fields take their text from state, so the shown value is always what the caller stored. The
 * roaster hint after them explains where tags are picked, not anything entered here.
 */
@Composable
private fun IdentitySection(
    state: CoffeeBrewingSetupState,
    onRoasterChange: (String) -> Unit,
    onCoffeeChange: (String) -> Unit
) {
    SectionCard(title = stringResource(R.string.coffee_setup_section_identity)) {
        LabeledTextField(
            value = state.roasterName,
            label = stringResource(R.string.coffee_setup_roaster_label),
            placeholder = stringResource(R.string.coffee_setup_roaster_placeholder),
            error = state.roasterError,
            onValueChange = onRoasterChange
        )
        LabeledTextField(
            value = state.coffeeName,
            label = stringResource(R.string.coffee_setup_coffee_label),
            placeholder = stringResource(R.string.coffee_setup_coffee_placeholder),
            error = state.coffeeError,
            onValueChange = onCoffeeChange
        )
        // The roaster's taste tags are picked in step 2.
        HintText(stringResource(R.string.coffee_setup_roaster_tags_hint))
    }
}

/**
 * One chip is shown for every DrinkType value, in declaration order. Exactly one drink chip is
 * selected, because drinkType is never null here, as the call to requiresMilk shows.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun ServingSection(
    state: CoffeeBrewingSetupState,
    onDrinkTypeChange: (DrinkType) -> Unit,
    onMilkTypeChange: (MilkType?) -> Unit
) {
    SectionCard(title = stringResource(R.string.coffee_setup_section_serving)) {
        Text(stringResource(R.string.coffee_setup_drink_label), style = MaterialTheme.typography.titleSmall)
        HintText(stringResource(R.string.coffee_setup_drink_hint))
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            DrinkType.values().forEach { drink ->
                FilterChip(
                    selected = drink == state.drinkType,
                    onClick = { onDrinkTypeChange(drink) },
                    label = { Text(stringResource(drink.labelRes())) }
                )
            }
        }

        // Milk is asked for only when the drink needs it; "None" there fails validation.
        if (state.drinkType.requiresMilk) {
            Text(stringResource(R.string.coffee_setup_milk_label), style = MaterialTheme.typography.titleSmall)
            HintText(stringResource(R.string.coffee_setup_milk_hint))
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The None chip sends null, the same value that means no milk is chosen. It is
                // therefore selected whenever milkType is null, including before the user has
                // picked anything.
                FilterChip(
                    selected = state.milkType == null,
                    onClick = { onMilkTypeChange(null) },
                    label = { Text(stringResource(R.string.coffee_setup_milk_none)) }
                )
                // The MilkType chips follow None in declaration order, and selection is by
                // equality with state.milkType.
                MilkType.values().forEach { milk ->
                    FilterChip(
                        selected = milk == state.milkType,
                        onClick = { onMilkTypeChange(milk) },
                        label = { Text(stringResource(milk.labelRes())) }
                    )
                }
            }
            // The milk error is drawn inside the requiresMilk block. When the drink changes to one
            // without milk, the message disappears even if state still holds it.
            state.milkError?.let { ErrorText(it) }
        }
    }
}

/**
 * Maps the roast enum onto a slider. Each position is a level's ordinal, so the enum's declaration
 * order sets the order of the stops.
 */
@Composable
private fun RoastSection(
    roastLevel: RoastLevel,
    onRoastLevelChange: (RoastLevel) -> Unit
) {
    // For example, with five levels the range is 0..4, and steps = 5 - 2 = 3 adds the three inner
    // stops, giving positions 0 through 4. A drag value of 2.6 rounds to 3, stays inside 0..4
    // after the clamp, and reports levels[3].
    val levels = RoastLevel.values()
    SectionCard(title = stringResource(R.string.coffee_setup_section_roast)) {
        // The current level's displayName is shown directly, not through a string resource as the
        // drink and milk labels are.
        Text(roastLevel.displayName, style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.Medium)
        // One stop per roast level, from light at the left to dark at the right.
        Slider(
            value = roastLevel.ordinal.toFloat(),
            onValueChange = { onRoastLevelChange(levels[it.roundToInt().coerceIn(0, levels.lastIndex)]) },
            valueRange = 0f..levels.lastIndex.toFloat(),
            steps = levels.size - 2
        )
        // SpaceBetween pins the light and dark labels under the two ends of the slider. The middle
        // levels get no label.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Text(stringResource(R.string.coffee_setup_roast_light), style = MaterialTheme.typography.bodySmall)
            Text(stringResource(R.string.coffee_setup_roast_dark), style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * Shows one group of fields per bean component, plus the mode chips and the add and country
 * actions.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun BeansSection(
    state: CoffeeBrewingSetupState,
    onBeanCompositionModeChange: (BeanCompositionModeState) -> Unit,
    onComponentCountryChange: (UUID, String) -> Unit,
    onComponentPercentageChange: (UUID, Float) -> Unit,
    onComponentProcessingChange: (UUID, String) -> Unit,
    onComponentVarietyChange: (UUID, String) -> Unit,
    onAddComponent: () -> Unit,
    onRemoveComponent: (UUID) -> Unit,
    onOpenPreferredCountries: () -> Unit
) {
    // Any mode other than BLEND is treated as single origin. This one flag decides the chip
    // selection and whether the percentage, remove and add controls appear.
    val isBlend = state.beanMode == BeanCompositionModeState.BLEND
    SectionCard(title = stringResource(R.string.coffee_setup_section_beans)) {
        HintText(stringResource(R.string.coffee_setup_beans_description))
        // The mode chips only report the requested mode. What happens to the existing components
        // on a switch is left to the caller.
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            FilterChip(
                selected = !isBlend,
                onClick = { onBeanCompositionModeChange(BeanCompositionModeState.SINGLE_ORIGIN) },
                label = { Text(stringResource(R.string.coffee_setup_mode_single_origin)) }
            )
            FilterChip(
                selected = isBlend,
                onClick = { onBeanCompositionModeChange(BeanCompositionModeState.BLEND) },
                label = { Text(stringResource(R.string.coffee_setup_mode_blend)) }
            )
        }

        // Fields are drawn for every component in both modes. Each callback carries component.id,
        // so an edit reaches its bean by identity rather than by position. The country options
        // come from state.availableCountries, and the country error is looked up by id; a missing
        // entry shows no error.
        state.beanComponents.forEach { component ->
            DropdownField(
                value = component.country,
                label = stringResource(R.string.coffee_setup_bean_country_label),
                placeholder = stringResource(R.string.coffee_setup_bean_country_placeholder),
                options = state.availableCountries,
                error = state.countryErrors[component.id],
                onSelect = { onComponentCountryChange(component.id, it) }
            )
            // A single origin is always 100 %, so only a blend asks for each share.
            if (isBlend) {
                // The share is shown rounded to a whole number, and only the digits of the typed
                // text are parsed. For example, "45.5" becomes "455" and 455f, "4a0" becomes 40f,
                // and an empty field sends 0f, which then displays as "0". No upper limit is
                // applied here.
                LabeledTextField(
                    value = component.percentage.roundToInt().toString(),
                    label = stringResource(R.string.coffee_setup_bean_percentage_label),
                    placeholder = "",
                    error = null,
                    keyboardType = KeyboardType.Number,
                    onValueChange = { text ->
                        onComponentPercentageChange(component.id, text.filter { it.isDigit() }.toFloatOrNull() ?: 0f)
                    }
                )
            }
            // The processing and variety options come from CoffeeReferenceData, not from state,
            // and these two fields never show an error.
            DropdownField(
                value = component.processingMethod,
                label = stringResource(R.string.coffee_setup_bean_processing_label),
                placeholder = stringResource(R.string.coffee_setup_bean_processing_placeholder),
                options = CoffeeReferenceData.processingMethods,
                error = null,
                onSelect = { onComponentProcessingChange(component.id, it) }
            )
            DropdownField(
                value = component.beanType,
                label = stringResource(R.string.coffee_setup_bean_variety_label),
                placeholder = stringResource(R.string.coffee_setup_bean_variety_placeholder),
                options = CoffeeReferenceData.beanTypes,
                error = null,
                onSelect = { onComponentVarietyChange(component.id, it) }
            )
            // Remove appears only in blend mode, so this screen offers no way to delete the
            // component of a single origin.
            if (isBlend) {
                TextButton(onClick = { onRemoveComponent(component.id) }) {
                    Text(stringResource(R.string.coffee_setup_remove_bean))
                }
            }
        }

        // An error about the composition as a whole shows once, below all the component groups,
        // not under any one field.
        state.beanCompositionError?.let { ErrorText(it) }

        // The Add bean and more-countries actions share one row. The more-countries button shows
        // in both modes, and Add bean appears only for a blend.
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // The caller ignores a fourth bean.
            if (isBlend) {
                OutlinedButton(onClick = onAddComponent) {
                    Text(stringResource(R.string.coffee_setup_add_bean))
                }
            }
            // This only calls onOpenPreferredCountries. Any change to the country list reaches
            // this screen later through state.availableCountries.
            TextButton(onClick = onOpenPreferredCountries) {
                Text(stringResource(R.string.coffee_setup_enable_more_countries))
            }
        }
    }
}

/**
 * A shared frame for the input sections. It puts a semibold title first, then the section's
 * content, with a fixed 12.dp between children.
 */
@Composable
private fun SectionCard(
    title: String,
    content: @Composable () -> Unit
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
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold
            )
            content()
        }
    }
}

/**
 * A single-line outlined field. A non-null error turns the field to its error colours and shows
 * the message beneath. With a null error, supportingText is null and no space is reserved.
 * keyboardType only chooses the soft keyboard and does not restrict what is typed, which is why
 * the percentage field filters digits itself.
 */
@Composable
private fun LabeledTextField(
    value: String,
    label: String,
    placeholder: String,
    error: String?,
    onValueChange: (String) -> Unit,
    keyboardType: KeyboardType = KeyboardType.Text
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(label) },
        placeholder = { Text(placeholder) },
        isError = error != null,
        supportingText = error?.let { { Text(it) } },
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        singleLine = true
    )
}

/**
 * A read-only field whose value is picked from options.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun DropdownField(
    value: String,
    label: String,
    placeholder: String,
    options: List<String>,
    error: String?,
    onSelect: (String) -> Unit
) {
    // Each dropdown keeps its own open flag, which is forgotten when the field leaves composition.
    // Only one change at a time reaches the caller: the option picked.
    var expanded by remember { mutableStateOf(false) }
    ExposedDropdownMenuBox(
        expanded = expanded,
        onExpandedChange = { expanded = it }
    ) {
        // The field is read-only with a no-op onValueChange, so its text changes only when the
        // caller stores a picked option and passes it back as value. The PrimaryNotEditable anchor
        // makes a tap on the field open the menu.
        OutlinedTextField(
            value = value,
            onValueChange = {},
            readOnly = true,
            modifier = Modifier
                .fillMaxWidth()
                .menuAnchor(MenuAnchorType.PrimaryNotEditable),
            label = { Text(label) },
            placeholder = { Text(placeholder) },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
            isError = error != null,
            supportingText = error?.let { { Text(it) } },
            singleLine = true
        )
        // Every option is listed, including the one already shown. Picking any option calls
        // onSelect before the menu closes, even when it equals the current value.
        ExposedDropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false }
        ) {
            options.forEach { option ->
                DropdownMenuItem(
                    text = { Text(option) },
                    onClick = {
                        onSelect(option)
                        expanded = false
                    }
                )
            }
        }
    }
}

/**
 * Small text in the secondary colour, used for the explanations under section labels.
 */
@Composable
private fun HintText(text: String) {
    Text(
        text = text,
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant
    )
}

/**
 * Small text in the theme's error colour, for messages not tied to one text field, such as the
 * milk and bean-composition errors.
 */
@Composable
private fun ErrorText(message: String) {
    Text(
        text = message,
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.error
    )
}
