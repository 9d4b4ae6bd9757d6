package com.talberel.ui.screens.shotflow.setup

import com.talberel.domain.enums.DrinkType
import com.talberel.domain.enums.MilkType
import com.talberel.domain.enums.RoastLevel
import java.util.UUID

// UI state for the coffee + brewing setup screen in the shot creation flow.
data class CoffeeBrewingSetupState(
    val roasterName: String = "",
    val roasterError: String? = null,
    val coffeeName: String = "",
    val coffeeError: String? = null,
    val drinkType: DrinkType = DrinkType.ESPRESSO,
    val milkType: MilkType? = null,
    val milkError: String? = null,
    val roastLevel: RoastLevel = RoastLevel.MEDIUM,
    val beanMode: BeanCompositionModeState = BeanCompositionModeState.SINGLE_ORIGIN,
    val beanComponents: List<BeanComponentInputState> = emptyList(),
    val beanCompositionError: String? = null,
    val countryErrors: Map<UUID, String> = emptyMap(),
    val selectedRoasterTags: List<String> = emptyList(),
    val availableCountries: List<String> = emptyList(),
    val showValidationBanner: Boolean = false,
)
