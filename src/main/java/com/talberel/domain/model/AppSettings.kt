/*
 * Holds the app's user settings as one immutable, serializable value; a setting is changed by
 * calling copy with new values, not by mutation, and data class equality compares every property.
 */
package com.talberel.domain.model

import com.talberel.domain.enums.AnalysisMode
import com.talberel.domain.enums.AppearanceMode
import com.talberel.domain.enums.DrinkType
import com.talberel.domain.enums.MilkType
import com.talberel.domain.enums.OpenAIModel
import com.talberel.domain.enums.PreInfusionPolicy
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so AppSettings() yields a full default configuration, and decoding
 * data that lacks a key falls back to that key's default; by default kotlinx.serialization omits
 * properties still at their default when encoding.
 */
@Serializable
data class AppSettings(
    val openAIModel: OpenAIModel = OpenAIModel.GPT_4O,
    val expertMode: Boolean = false,
    val useMockAIResponses: Boolean = false,
    val equipmentProfile: EquipmentProfile = EquipmentProfile(),
    val apiKey: String? = null,
    val showAIInputOutput: Boolean = false,
    val overrideAIRequest: Boolean = false,
    val preferredCountries: List<String> = emptyList(),
    val enableDataWizardry: Boolean = false,
    val appearanceMode: AppearanceMode = AppearanceMode.SYSTEM,
    val preInfusionPolicy: PreInfusionPolicy = PreInfusionPolicy.ALLOWED,
    val cookbookSortOrder: String = "date",
    val cookbookShowFavoritesOnly: Boolean = false,
    val cookbookDrinkFilters: String = "",
    val cookbookTagFilters: String = "",
    val selectedLanguage: String? = null,
    val defaultDrinkType: DrinkType = DrinkType.ESPRESSO,
    val defaultMilkType: MilkType? = null,
    val currencyCode: String = "EUR",
    val iCloudSyncEnabled: Boolean = false,
    val analysisMode: AnalysisMode = AnalysisMode.OFFLINE_ONLY,
    val apiKeyVerified: Boolean = false
)
