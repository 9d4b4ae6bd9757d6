/*
 * Converts domain recipes, dial-in sessions and shots into database entity objects. Nested values
 * become flat columns, and lists or nested objects are stored as JSON strings through the shared
 * relaxed Json instance. UUIDs are stored as strings and enums by their persistence keys. Shot
 * conversion reads the shot's ISO timestamp through TimeUtils and stores taste choices as
 * TasteChoicePayload records with numeric deltas.
 */
package com.talberel.util

import com.talberel.data.db.entity.RecipeEntity
import com.talberel.data.db.entity.SessionEntity
import com.talberel.data.db.entity.ShotEntity
import com.talberel.data.filesystem.JsonConfig
import com.talberel.domain.enums.TasteDelta
import com.talberel.domain.model.DialInSession
import com.talberel.domain.model.GrindGuidance
import com.talberel.domain.model.ParameterAdjustment
import com.talberel.domain.model.SavedRecipe
import com.talberel.domain.model.ShotEntry
import com.talberel.domain.model.TasteChoice
import java.util.UUID
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/**
 * Extensions for converting domain models into database entities.
 */

private val json: Json get() = JsonConfig.relaxed

// ─────────────────────────────────────────────────────────────────────────────
// SavedRecipe → RecipeEntity
// ─────────────────────────────────────────────────────────────────────────────

fun SavedRecipe.toRecipeEntity(createdMillis: Long): RecipeEntity {
    // The creation time comes from the caller, not the model. Tags are stored as a JSON array of
    // strings, so an empty tag list is stored as "[]".
    return RecipeEntity(
        recipeId = id.toString(),
        roaster = coffeeProduct.roasterName,
        coffee = coffeeProduct.productName,
        drinkType = drinkType.persistenceKey,
        starRating = starRating,
        tagsJson = json.encodeToString(ListSerializer(String.serializer()), tags),
        createdAtMillis = createdMillis,
        imageFilename = imageFilename
    )
}

// ─────────────────────────────────────────────────────────────────────────────
// DialInSession → SessionEntity
// ─────────────────────────────────────────────────────────────────────────────

fun DialInSession.toSessionEntity(
    roaster: String,
    coffeeName: String,
    roastLevelRaw: String,
    machineClassRaw: String,
    createdMillis: Long,
    finalizedMillis: Long?,
    pricePerKgCents: Int?
): SessionEntity {
    // finalizedAtMillis stays null while the session is not finalized. The id is stored in its
    // string form.
    return SessionEntity(
        id = id.toString(),
        coffeeRoaster = roaster,
        coffeeName = coffeeName,
        roastLevel = roastLevelRaw,
        drinkType = drinkType.persistenceKey,
        machineClass = machineClassRaw,
        notes = notes,
        createdAtMillis = createdMillis,
        finalizedAtMillis = finalizedMillis,
        pricePerKgCents = pricePerKgCents
    )
}

// ─────────────────────────────────────────────────────────────────────────────
// ShotEntry → ShotEntity
// ─────────────────────────────────────────────────────────────────────────────

fun ShotEntry.toShotEntity(sessionId: UUID): ShotEntity {
    // When aiRecommendation is null, all three AI values are null, so the matching JSON columns
    // stay null rather than holding empty arrays.
    val aiKept = aiRecommendation?.kept?.map { it.persistenceKey }
    val aiAdjustments = aiRecommendation?.adjustments
    val grindGuidance = aiRecommendation?.grindGuidance
    // A null, blank or unparseable timestamp is logged to stderr and replaced with the current
    // time. Conversion never fails on a bad timestamp, but the stored creation time then reflects
    // when the shot was converted.
    val timestampMillis = TimeUtils.millisFromIsoOrNull(timestamp) ?: run {
        System.err.println("[TalbeRel] Unable to parse shot timestamp '$timestamp'")
        System.currentTimeMillis()
    }

    // Taste notes from the evaluation win, and the shot parameters' notes are used only when the
    // evaluation's notes are null.
    return ShotEntity(
        id = id.toString(),
        sessionId = sessionId.toString(),
        brewTemp = shotParameters.brewTemperature,
        doseIn = shotParameters.doseIn,
        yieldOut = shotParameters.yieldOut,
        shotTime = shotParameters.shotTime,
        preInfUsed = shotParameters.preInfusionUsed,
        preInfSeconds = shotParameters.preInfusionSeconds,
        tasteNotes = evaluation.notes ?: shotParameters.tasteNotes,
        starRating = evaluation.starRating,
        tasteChoicesJson = serializeTasteChoices(evaluation.tasteChoices),
        tagsJson = json.encodeToString(ListSerializer(String.serializer()), evaluation.tags),
        usedAi = useAI,
        aiSummary = aiRecommendation?.summary,
        aiKeptJson = aiKept?.let { json.encodeToString(ListSerializer(String.serializer()), it) },
        aiAdjustJson = aiAdjustments?.let { json.encodeToString(ListSerializer(ParameterAdjustment.serializer()), it) },
        aiGrindJson = grindGuidance?.let { json.encodeToString(GrindGuidance.serializer(), it) },
        createdAtMillis = timestampMillis
    )
}

/**
 * Each choice becomes a dimension key with an integer delta of -1, 0 or 1. For example, TOO_MUCH
 * on a dimension is encoded as {"dimension": key, "delta": 1}, and an empty list gives "[]".
 */
private fun serializeTasteChoices(choices: List<TasteChoice>): String {
    val payload = choices.map { choice ->
        TasteChoicePayload(
            dimension = choice.dimension.persistenceKey,
            delta = when (choice.delta) {
                // The when is an expression with no else branch, so any new TasteDelta value needs
                // its own numeric mapping here before this compiles.
                TasteDelta.TOO_LITTLE -> -1
                TasteDelta.BALANCED -> 0
                TasteDelta.TOO_MUCH -> 1
            }
        )
    }
    return json.encodeToString(ListSerializer(TasteChoicePayload.serializer()), payload)
}
