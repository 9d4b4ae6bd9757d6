/*
 * Holds an unfinished taste evaluation as an immutable value that kotlinx.serialization can
 * encode.
 */
package com.talberel.domain.model

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so input missing any key still decodes, using that default.
 */
@Serializable
data class TasteEvalDraft(
    val tasteChoices: Map<String, Int> = emptyMap(),
    val selectedTags: List<String> = emptyList(),
    val notes: String = "",
    val starRating: Int = 0,
    val aiAnalysisEnabled: Boolean = true,
)
