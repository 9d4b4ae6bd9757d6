package com.talberel.domain.recommendation

import com.talberel.domain.enums.DrinkType
import com.talberel.domain.enums.MilkType
import com.talberel.domain.enums.RoastLevel
import com.talberel.domain.enums.TasteDelta
import com.talberel.domain.enums.TasteDimension
import com.talberel.domain.model.AppSettings
import com.talberel.domain.model.CoffeeProduct
import com.talberel.domain.model.ShotParameters
import java.util.Locale

/**
 * Pure domain request describing the full context needed to compute a recommendation.
 */
data class RecommendationRequest(
    val settings: AppSettings,
    val shotParameters: ShotParameters,
    val tasteDeltas: Map<TasteDimension, TasteDelta>,
    val shotRating: Int,
    val notes: String,
    val coffeeProduct: CoffeeProduct?,
    val drinkType: DrinkType,
    val milkType: MilkType?,
    val roastLevel: RoastLevel,
    val basketSizeGrams: Double?,
    val wantsAi: Boolean,
    val locale: Locale = Locale.getDefault()
)
