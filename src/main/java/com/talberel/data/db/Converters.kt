/*
 * Maps column values that Room cannot store directly to and from text. UUIDs become their
 * canonical string form, while domain structs, string lists and string-to-int maps become JSON
 * through kotlinx.serialization. Every converter passes null straight through, so nullable columns
 * stay SQL NULL instead of holding a JSON null. Decoding uses the shared JsonConfig.relaxed
 * settings, so stored text must stay readable with those settings and with the current shapes of
 * the serializable classes.
 */
package com.talberel.data.db

import androidx.room.TypeConverter
import com.talberel.data.filesystem.JsonConfig
import com.talberel.domain.model.DialInRecommendation
import com.talberel.domain.model.SavedRecipe
import com.talberel.domain.model.ShotEvaluation
import com.talberel.domain.model.ShotParameters
import com.talberel.domain.model.TasteEvalDraft
import java.util.UUID
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/**
 * Room TypeConverters for the embedded JSON columns.
 */
object Converters {

    /**
     * A getter rather than a stored field, so each call reads JsonConfig.relaxed at that moment.
     */
    private val json: Json get() = JsonConfig.relaxed

    /**
     * Shared by every ToJson converter below. A null value gives null, so the column stays NULL
     * rather than holding the text "null".
     */
    private fun <T> toJson(value: T?, serializer: KSerializer<T>): String? =
        value?.let { json.encodeToString(serializer, it) }

    /**
     * Malformed or incompatible JSON is not caught here, so the serialization exception propagates
     * out of the Room read that triggered it.
     */
    private fun <T> fromJson(value: String?, serializer: KSerializer<T>): T? =
        value?.let { json.decodeFromString(serializer, it) }

    // -- UUID ----------------------------------------------------------------

    @TypeConverter @JvmStatic fun uuidFromString(value: String?): UUID? = value?.let(UUID::fromString)
    /**
     * Pairs with uuidFromString, which throws IllegalArgumentException for text that is not a
     * UUID, so stored ids must round-trip unchanged.
     */
    @TypeConverter @JvmStatic fun uuidToString(value: UUID?): String? = value?.toString()

    // -- Blob structs → JSON -------------------------------------------------

    @TypeConverter @JvmStatic fun shotParametersFromJson(value: String?): ShotParameters? =
        fromJson(value, ShotParameters.serializer())
    /**
     * Each struct pair uses the class's generated serializer, so the stored JSON object follows
     * that class's property names.
     */
    @TypeConverter @JvmStatic fun shotParametersToJson(value: ShotParameters?): String? =
        toJson(value, ShotParameters.serializer())

    @TypeConverter @JvmStatic fun shotEvaluationFromJson(value: String?): ShotEvaluation? =
        fromJson(value, ShotEvaluation.serializer())
    @TypeConverter @JvmStatic fun shotEvaluationToJson(value: ShotEvaluation?): String? =
        toJson(value, ShotEvaluation.serializer())

    @TypeConverter @JvmStatic fun dialInRecommendationFromJson(value: String?): DialInRecommendation? =
        fromJson(value, DialInRecommendation.serializer())
    @TypeConverter @JvmStatic fun dialInRecommendationToJson(value: DialInRecommendation?): String? =
        toJson(value, DialInRecommendation.serializer())

    /**
     * Room picks converters by type, so every List<String> column is stored as a JSON array. For
     * example, listOf("a", "b") becomes ["a","b"], and an empty list becomes [] rather than NULL.
     */
    @TypeConverter @JvmStatic fun stringListFromJson(value: String?): List<String>? =
        fromJson(value, ListSerializer(String.serializer()))
    @TypeConverter @JvmStatic fun stringListToJson(value: List<String>?): String? =
        toJson(value, ListSerializer(String.serializer()))

    /**
     * Map keys become JSON object keys, so mapOf("sour" to 2) is stored as {"sour":2}.
     */
    @TypeConverter @JvmStatic fun tasteChoicesMapFromJson(value: String?): Map<String, Int>? =
        fromJson(value, MapSerializer(String.serializer(), Int.serializer()))
    @TypeConverter @JvmStatic fun tasteChoicesMapToJson(value: Map<String, Int>?): String? =
        toJson(value, MapSerializer(String.serializer(), Int.serializer()))

    @TypeConverter @JvmStatic fun tasteEvalDraftFromJson(value: String?): TasteEvalDraft? =
        fromJson(value, TasteEvalDraft.serializer())
    @TypeConverter @JvmStatic fun tasteEvalDraftToJson(value: TasteEvalDraft?): String? =
        toJson(value, TasteEvalDraft.serializer())

    @TypeConverter @JvmStatic fun savedRecipeFromJson(value: String?): SavedRecipe? =
        fromJson(value, SavedRecipe.serializer())
    @TypeConverter @JvmStatic fun savedRecipeToJson(value: SavedRecipe?): String? =
        toJson(value, SavedRecipe.serializer())
}
