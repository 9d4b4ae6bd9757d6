package com.talberel.domain.model

import com.talberel.domain.enums.DrinkType
import com.talberel.domain.enums.MilkType
import com.talberel.domain.serialization.LegacyInstantStringNullableSerializer
import java.util.UUID
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

/**
 * Serializable surrogate for saved recipes.
 * Every field is nullable and defaults to null, so missing keys decode without error.
 */
@Serializable
internal data class SavedRecipeSurrogate(
    @Contextual val id: UUID? = null,
    val drinkType: DrinkType? = null,
    val milkType: MilkType? = null,
    val shotParameters: ShotParameters? = null,
    val grindSetting: String? = null,
    val coffeeProduct: CoffeeProduct? = null,
    val imagePath: String? = null,
    val imageFilename: String? = null,
    @Serializable(with = LegacyInstantStringNullableSerializer::class) val createdDate: String? = null,
    val starRating: Int? = null,
    val isFavorite: Boolean? = null,
    val tags: List<String>? = null,
    val finalTasteNotes: String? = null,
    @Contextual val sourceSessionId: UUID? = null,
    @Contextual val sourceShotId: UUID? = null,
    val pricePerKgCents: Int? = null,
    val tasteChoices: Map<String, Int>? = null,
    val schema: Int? = null,
    @Contextual val coffeeProductId: UUID? = null,
    val tasteSliders: Map<String, Double>? = null,
)
