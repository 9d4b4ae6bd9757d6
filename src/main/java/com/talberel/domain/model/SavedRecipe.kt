package com.talberel.domain.model

import com.talberel.domain.enums.DrinkType
import com.talberel.domain.enums.MilkType
import java.util.UUID
import kotlinx.serialization.Serializable

/**
 * Saved recipe, serialized through [SavedRecipeSerializer].
 */
@Serializable(with = SavedRecipeSerializer::class)
data class SavedRecipe(
    val id: UUID = UUID.randomUUID(),
    val drinkType: DrinkType = DrinkType.ESPRESSO,
    val milkType: MilkType? = null,
    val shotParameters: ShotParameters,
    val grindSetting: String? = null,
    val coffeeProduct: CoffeeProduct,
    val imagePath: String? = null,
    val imageFilename: String? = null,
    val createdDate: String,                    // ISO Instant
    val starRating: Int = 3,
    val isFavorite: Boolean = false,
    val tags: List<String> = emptyList(),
    val finalTasteNotes: String? = null,
    val sourceSessionId: UUID? = null,
    val sourceShotId: UUID? = null,
    val pricePerKgCents: Int? = null,
    val tasteChoices: Map<String, Int>? = null, // ternary choice per axis: -1, 0 or +1
    val schema: Int = 2,                        // Recipe schema version
    val coffeeProductId: UUID? = null
)
