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

internal fun DrinkType.labelRes(): Int =
    when (this) {
        DrinkType.ESPRESSO -> R.string.drink_espresso
        DrinkType.RISTRETTO -> R.string.drink_ristretto
        DrinkType.LUNGO -> R.string.drink_lungo
        DrinkType.PURE_COFFEE -> R.string.drink_pure_coffee
        DrinkType.CAPPUCCINO -> R.string.drink_cappuccino
        DrinkType.FLAT_WHITE -> R.string.drink_flat_white
        DrinkType.ESPRESSO_MACCHIATO -> R.string.drink_espresso_macchiato
        DrinkType.LATTE_MACCHIATO -> R.string.drink_latte_macchiato
        DrinkType.AMERICANO -> R.string.drink_americano
        DrinkType.CAFE_LATTE -> R.string.drink_cafe_latte
    }

internal fun MilkType.labelRes(): Int =
    when (this) {
        MilkType.COW -> R.string.milk_cow
        MilkType.OAT -> R.string.milk_oat
        MilkType.SOY -> R.string.milk_soy
        MilkType.ALMOND -> R.string.milk_almond
        MilkType.COCONUT -> R.string.milk_coconut
        MilkType.RICE -> R.string.milk_rice
        MilkType.LACTOSE_FREE_COW -> R.string.milk_lactose_free
        MilkType.OTHER -> R.string.milk_other
    }
