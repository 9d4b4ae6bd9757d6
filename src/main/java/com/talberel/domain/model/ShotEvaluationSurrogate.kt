package com.talberel.domain.model

import kotlinx.serialization.Serializable

/**
 * Serializable shape of a shot evaluation. Every field is optional when decoding.
 * [tasteSliders] holds legacy slider data.
 */
@Serializable
internal data class ShotEvaluationSurrogate(
    val starRating: Int = 3,
    val tasteChoices: List<TasteChoice>? = null,
    val tags: List<String> = emptyList(),
    val notes: String? = null,
    val tasteSliders: List<LegacyTasteSlider>? = null,
)
