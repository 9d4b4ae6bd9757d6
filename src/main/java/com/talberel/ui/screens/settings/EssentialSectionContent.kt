/*
 * Renders the essential settings as chip groups read from SettingsUiState: appearance mode,
 * default drink with an explanation, and default milk. Every choice goes out through its callback,
 * and nothing is held locally.
 */
package com.talberel.ui.screens.settings

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.talberel.R
import com.talberel.domain.enums.AppearanceMode
import com.talberel.domain.enums.DrinkType
import com.talberel.domain.enums.MilkType

/**
 * Appearance, default drink and, for milk drinks only, the default milk.
 */
@Composable
internal fun EssentialSectionContent(
    state: SettingsUiState,
    onAppearanceModeChanged: (AppearanceMode) -> Unit,
    onDefaultDrinkChanged: (DrinkType) -> Unit,
    onDefaultMilkChanged: (MilkType) -> Unit,
) {
    val settings = state.settings
    // The three appearance modes map to labels in an exhaustive when, so a new mode needs a label
    // before the code compiles.
    SettingsChoiceChips(
        title = stringResource(R.string.settings_interface_appearance_title),
        options = AppearanceMode.values().toList(),
        selected = settings.appearanceMode,
        labelRes = { mode ->
            when (mode) {
                AppearanceMode.SYSTEM -> R.string.settings_interface_appearance_system
                AppearanceMode.LIGHT -> R.string.settings_interface_appearance_light
                AppearanceMode.DARK -> R.string.settings_interface_appearance_dark
            }
        },
        onSelected = onAppearanceModeChanged,
    )
    // Drink labels come from DrinkType's labelRes rather than a local when.
    SettingsChoiceChips(
        title = stringResource(R.string.settings_defaults_drink_type),
        options = DrinkType.values().toList(),
        selected = settings.defaultDrinkType,
        labelRes = { it.labelRes() },
        onSelected = onDefaultDrinkChanged,
    )
    Text(
        stringResource(R.string.settings_defaults_drink_type_explanation),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
    // Milk chips show only while the default drink needs milk. Hiding them does not clear
    // defaultMilkType, which stays stored for a later milk drink.
    if (settings.defaultDrinkType.requiresMilk) {
        SettingsChoiceChips(
            title = stringResource(R.string.settings_defaults_milk_type),
            options = MilkType.values().toList(),
            selected = settings.defaultMilkType,
            labelRes = { it.labelRes() },
            onSelected = onDefaultMilkChanged,
        )
    }
}
