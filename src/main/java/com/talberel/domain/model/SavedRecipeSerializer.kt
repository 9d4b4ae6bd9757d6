/*
 * Converts SavedRecipe to and from its encoded form through SavedRecipeSurrogate. Writing copies
 * every domain field into a surrogate. Reading decodes a surrogate, fills absent optional fields
 * with the data class defaults, and converts legacy slider values when no ternary choices are
 * stored.
 */
package com.talberel.domain.model

import com.talberel.domain.enums.DrinkType
import java.time.Instant
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object SavedRecipeSerializer : KSerializer<SavedRecipe> {

    /**
     * Reusing the surrogate's descriptor gives both directions the same field names and types as
     * SavedRecipeSurrogate.
     */
    override val descriptor: SerialDescriptor = SavedRecipeSurrogate.serializer().descriptor

    override fun serialize(encoder: Encoder, value: SavedRecipe) {
        // tasteSliders is always written as null, so newly saved records carry only tasteChoices.
        val surrogate = SavedRecipeSurrogate(
            id = value.id,
            drinkType = value.drinkType,
            milkType = value.milkType,
            shotParameters = value.shotParameters,
            grindSetting = value.grindSetting,
            coffeeProduct = value.coffeeProduct,
            imagePath = value.imagePath,
            imageFilename = value.imageFilename,
            createdDate = value.createdDate,
            starRating = value.starRating,
            isFavorite = value.isFavorite,
            tags = value.tags,
            finalTasteNotes = value.finalTasteNotes,
            sourceSessionId = value.sourceSessionId,
            sourceShotId = value.sourceShotId,
            pricePerKgCents = value.pricePerKgCents,
            tasteChoices = value.tasteChoices,
            tasteSliders = null,
            schema = value.schema,
            coffeeProductId = value.coffeeProductId
        )
        SavedRecipeSurrogate.serializer().serialize(encoder, surrogate)
    }

    override fun deserialize(decoder: Decoder): SavedRecipe {
        // If both taste fields are present, tasteChoices wins and the sliders are ignored.
        val surrogate = SavedRecipeSurrogate.serializer().deserialize(decoder)
        // Accept both current `tasteChoices` and legacy `tasteSliders`, converting
        // the legacy slider values into the ternary domain: ≤2 → -1, ≥4 → +1, otherwise 0.
        val tasteChoices = surrogate.tasteChoices ?: surrogate.tasteSliders?.let { sliders ->
            sliders.mapValues { (_, value) -> legacySliderToDelta(value.toDouble()) }
        }
        // A missing id gets a fresh random UUID on each read, and a blank or missing createdDate
        // becomes the current instant. shotParameters and coffeeProduct are required: a null in
        // either throws NullPointerException.
        return SavedRecipe(
            id = surrogate.id ?: java.util.UUID.randomUUID(),
            drinkType = surrogate.drinkType ?: DrinkType.ESPRESSO,
            milkType = surrogate.milkType,
            shotParameters = surrogate.shotParameters!!,
            grindSetting = surrogate.grindSetting,
            coffeeProduct = surrogate.coffeeProduct!!,
            imagePath = surrogate.imagePath,
            imageFilename = surrogate.imageFilename,
            createdDate = surrogate.createdDate?.takeIf { it.isNotBlank() } ?: Instant.now().toString(),
            starRating = surrogate.starRating ?: 3,
            isFavorite = surrogate.isFavorite ?: false,
            tags = surrogate.tags ?: emptyList(),
            finalTasteNotes = surrogate.finalTasteNotes,
            sourceSessionId = surrogate.sourceSessionId,
            sourceShotId = surrogate.sourceShotId,
            pricePerKgCents = surrogate.pricePerKgCents,
            tasteChoices = tasteChoices,
            schema = surrogate.schema ?: 2,
            coffeeProductId = surrogate.coffeeProductId
        )
    }

    /** Converts a legacy slider value to -1/0/+1. */
    private fun legacySliderToDelta(value: Double): Int = when {
        // For example, 1.5 gives -1, while 2.5 and 3.0 both give 0.
        value <= 2.0 -> -1
        // 4.0 and anything above it, such as 5, map to +1.
        value >= 4.0 -> +1
        else         -> 0
    }
}
