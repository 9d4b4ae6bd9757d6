/*
 * Renders one settings section as a row of a lazy list, built from the section list, one shared
 * expanded-section state, the screen's UI state and the callbacks each section needs. The list
 * calls invoke once per index. The card's expanded flag comes from comparing the section with that
 * shared state, and its toggle callback is built from both. Within the card, a when on the section
 * hands each content composable only the state and callbacks it uses. Local flags, such as the
 * pre-infusion info and API key reveal flags, stay in MutableState holders owned by the caller,
 * and this class wraps them in remembered toggle objects.
 */
package com.talberel.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.res.stringResource
import com.talberel.domain.enums.AnalysisMode
import com.talberel.domain.enums.AppearanceMode
import com.talberel.domain.enums.DrinkType
import com.talberel.domain.enums.MachineType
import com.talberel.domain.enums.MilkType
import com.talberel.domain.enums.OpenAIModel

// Lazy list item body: picks the section at the given index, shows it as an expandable
// card and dispatches to the content of that section.
internal class SettingsSectionItem(
    private val items: List<SettingsSection>,
    private val expandedSection: MutableState<SettingsSection?>,
    private val state: SettingsUiState,
    private val onAppearanceModeChanged: (AppearanceMode) -> Unit,
    private val onDefaultDrinkChanged: (DrinkType) -> Unit,
    private val onDefaultMilkChanged: (MilkType) -> Unit,
    private val onMachineTypeChanged: (MachineType) -> Unit,
    private val onBasketSizeChanged: (String) -> Unit,
    private val onPreInfusionChanged: (Boolean) -> Unit,
    private val onCurrencyChanged: (String) -> Unit,
    private val onOpenPreferredCountries: () -> Unit,
    private val showPreInfusionInfo: MutableState<Boolean>,
    private val onExportSettings: () -> Unit,
    private val onImportSettings: () -> Unit,
    private val revealApiKey: MutableState<Boolean>,
    private val onOpenAIModelChanged: (OpenAIModel) -> Unit,
    private val onAnalysisModeChanged: (AnalysisMode) -> Unit,
    private val onApiKeyChanged: (String) -> Unit,
    private val onOpenSupportLink: () -> Unit,
    private val onShowIntroduction: () -> Unit,
    private val onOpenPrivacyPolicy: () -> Unit,
    private val clipboardManager: ClipboardManager,
    private val focusManager: FocusManager,
    private val onVerifyApiKey: () -> Unit,
) {
    /**
     * The function is an extension on LazyItemScope so it can serve as an item's content. The
     * index must lie within items, or items[index] throws IndexOutOfBoundsException.
     */
    @Composable
    fun LazyItemScope.invoke(index: Int) {
        val section = items[index]
        val title = stringResource(section.titleRes)
        val description = stringResource(section.descriptionRes)
        // The shared state holds a single section, so at most one card shows as expanded. For
        // example, if the state holds EQUIPMENT, only that row gets true, and if it holds null,
        // every row gets false. Reading value here recomposes this item whenever the expanded
        // section changes.
        val expanded = expandedSection.value == section
        // Keying remember on the section keeps one callback instance across recompositions. It
        // builds a new one if this slot comes to hold a different section.
        val onToggle = remember(section) {
            ToggleSectionExpanded(section = section, expandedSection = expandedSection)
        }
        SettingsSectionCard(
            icon = section.icon,
            title = title,
            description = description,
            isExpanded = expanded,
            onToggle = onToggle,
        ) {
            // Each branch passes only the callbacks its section's content takes, so adding a
            // section means adding a branch here.
            when (section) {
                SettingsSection.ESSENTIAL -> EssentialSectionContent(
                    state = state,
                    onAppearanceModeChanged = onAppearanceModeChanged,
                    onDefaultDrinkChanged = onDefaultDrinkChanged,
                    onDefaultMilkChanged = onDefaultMilkChanged,
                )
                SettingsSection.EQUIPMENT -> EquipmentSectionContent(
                    state = state,
                    onMachineTypeChanged = onMachineTypeChanged,
                    onBasketSizeChanged = onBasketSizeChanged,
                )
                SettingsSection.BREWING_DEFAULTS -> {
                    // The key is the MutableState holder itself, not its value. The toggle is
                    // therefore rebuilt only when a different holder is supplied, not each time
                    // the flag flips.
                    val onInfo = remember(showPreInfusionInfo) {
                        PreInfusionInfoToggle(showPreInfusionInfo)
                    }
                    BrewingDefaultsContent(
                        state = state,
                        onPreInfusionChanged = onPreInfusionChanged,
                        onCurrencyChanged = onCurrencyChanged,
                        onOpenPreferredCountries = onOpenPreferredCountries,
                        onPreInfusionInfoClick = onInfo,
                    )
                }
                SettingsSection.DATA_SYNC -> DataSyncContent(
                    state = state,
                    onExportSettings = onExportSettings,
                    onImportSettings = onImportSettings,
                )
                SettingsSection.AI -> {
                    // Reading the flag's value here lets the AI item recompose when the reveal
                    // flag changes. The remembered toggle only holds a reference to the holder.
                    val showKey = revealApiKey.value
                    val onReveal = remember(revealApiKey) {
                        RevealApiKeyToggle(revealApiKey)
                    }
                    // The paste and verify wrappers are created anew on every recomposition,
                    // unlike the remembered toggles. Pasted text is routed through the same
                    // onApiKeyChanged callback used for typed input.
                    AiFeaturesContent(
                        state = state,
                        isApiKeyRevealed = showKey,
                        onRevealApiKeyToggle = onReveal,
                        onOpenAIModelChanged = onOpenAIModelChanged,
                        onAnalysisModeChanged = onAnalysisModeChanged,
                        onApiKeyChanged = onApiKeyChanged,
                        onPasteApiKey = PasteApiKey(
                            clipboardManager = clipboardManager,
                            onApiKeyChanged = onApiKeyChanged,
                        ),
                        onVerifyApiKey = VerifyApiKey(
                            focusManager = focusManager,
                            onVerifyApiKey = onVerifyApiKey,
                        ),
                    )
                }
                SettingsSection.SUPPORT -> SupportSectionContent(
                    onOpenSupportLink = onOpenSupportLink,
                )
                // The help section reuses onOpenSupportLink, so it and the support section trigger
                // the same action.
                SettingsSection.HELP -> HelpSectionContent(
                    onShowIntroduction = onShowIntroduction,
                    onOpenPrivacyPolicy = onOpenPrivacyPolicy,
                    onOpenSupportLink = onOpenSupportLink,
                )
            }
        }
    }
}
