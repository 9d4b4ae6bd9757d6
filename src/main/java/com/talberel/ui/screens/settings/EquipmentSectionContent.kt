/*
 * Renders the equipment part of settings: machine-type chips and a numeric basket-size field. Both
 * read from SettingsUiState and report through callbacks, with no local state.
 */
package com.talberel.ui.screens.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import com.talberel.R
import com.talberel.domain.enums.MachineType

/**
 * Machine type (capsule shows a note until it switches back) and the basket size in grams.
 */
@Composable
internal fun EquipmentSectionContent(
    state: SettingsUiState,
    onMachineTypeChanged: (MachineType) -> Unit,
    onBasketSizeChanged: (String) -> Unit,
) {
    // The machine comes from the equipment profile, so the chips and the capsule note read the
    // same value.
    val machine = state.settings.equipmentProfile.machine
    // The when lists both machine types with no else branch, so a new MachineType must get a label
    // here before the code compiles.
    SettingsChoiceChips(
        title = stringResource(R.string.settings_equipment_machine_type),
        options = MachineType.values().toList(),
        selected = machine,
        labelRes = { type ->
            when (type) {
                MachineType.PORTAFILTER -> R.string.settings_equipment_machine_portafilter
                MachineType.CAPSULE -> R.string.settings_equipment_machine_capsule
            }
        },
        onSelected = onMachineTypeChanged,
    )
    if (machine == MachineType.CAPSULE) {
        Text(
            stringResource(R.string.settings_equipment_capsule_easter_egg),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.secondary,
        )
    }
    // Shows the raw text in basketSizeInput rather than a parsed number, so empty or partial input
    // stays visible while typing; the caller decides what is valid. The number keyboard is only a
    // hint and does not block other characters.
    OutlinedTextField(
        value = state.basketSizeInput,
        onValueChange = onBasketSizeChanged,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(stringResource(R.string.settings_equipment_basket_size_label)) },
        placeholder = { Text(stringResource(R.string.settings_equipment_basket_size_placeholder)) },
        supportingText = { Text(stringResource(R.string.settings_equipment_basket_size_tip)) },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        singleLine = true,
    )
}
