/*
 * Renders the brewing defaults of the settings screen from SettingsUiState. It shows a
 * pre-infusion switch with an info button, currency chips limited to three codes, and a button
 * that opens the preferred-origins picker and shows how many are chosen. It keeps no state; each
 * change goes out through a callback.
 */
package com.talberel.ui.screens.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.talberel.R
import com.talberel.domain.enums.PreInfusionPolicy

/**
 * Only these three codes are offered as chips, so a stored code outside the list is not among the
 * options.
 */
private val currencyOptions = listOf("EUR", "USD", "GBP")

/**
 * Pre-infusion, currency and the preferred coffee origins.
 */
@Composable
internal fun BrewingDefaultsContent(
    state: SettingsUiState,
    onPreInfusionChanged: (Boolean) -> Unit,
    onCurrencyChanged: (String) -> Unit,
    onOpenPreferredCountries: () -> Unit,
    onPreInfusionInfoClick: () -> Unit,
) {
    val settings = state.settings
    // weight(1f) on the title pushes the info button and the switch to the row's end.
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(
            stringResource(R.string.settings_brewing_preinfusion_toggle_title),
            style = MaterialTheme.typography.bodyLarge,
            modifier = Modifier.weight(1f),
        )
        IconButton(onClick = onPreInfusionInfoClick) {
            Icon(
                Icons.Outlined.Info,
                contentDescription = stringResource(R.string.settings_brewing_preinfusion_info_button),
            )
        }
        // The switch is on only when the policy is ALLOWED; any other policy shows it off. The new
        // Boolean goes to the caller as is.
        Switch(
            checked = settings.preInfusionPolicy == PreInfusionPolicy.ALLOWED,
            onCheckedChange = onPreInfusionChanged,
        )
    }
    // Any code other than USD or GBP gets the euro label, and only EUR reaches that branch since
    // the chips come from currencyOptions.
    SettingsChoiceChips(
        title = stringResource(R.string.settings_defaults_currency),
        options = currencyOptions,
        selected = settings.currencyCode,
        labelRes = { code ->
            when (code) {
                "USD" -> R.string.settings_currency_usd
                "GBP" -> R.string.settings_currency_gbp
                else -> R.string.settings_currency_eur
            }
        },
        onSelected = onCurrencyChanged,
    )
    Text(
        stringResource(R.string.settings_defaults_currency_description),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
    Column {
        Text(stringResource(R.string.settings_defaults_preferred_origins), style = MaterialTheme.typography.labelLarge)
        Text(
            stringResource(R.string.settings_defaults_preferred_origins_description),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
    OutlinedButton(onClick = onOpenPreferredCountries, modifier = Modifier.fillMaxWidth()) {
        // Zero shows the empty text; otherwise the count fills the format, so three selected
        // countries give the count string with 3.
        val count = settings.preferredCountries.size
        Text(
            if (count == 0) {
                stringResource(R.string.settings_defaults_preferred_origins_empty)
            } else {
                stringResource(R.string.settings_defaults_preferred_origins_count, count)
            }
        )
    }
}
