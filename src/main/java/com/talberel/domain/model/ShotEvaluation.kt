/*
 * Rates a shot with stars, taste choices, tags and notes, using a custom serializer.
 */
package com.talberel.domain.model

import kotlinx.serialization.Serializable

@Serializable(with = ShotEvaluationSerializer::class)
data class ShotEvaluation(
    val starRating: Int = 3,
    val tasteChoices: List<TasteChoice> = emptyList(),
    val tags: List<String> = emptyList(),
    val notes: String? = null
)
