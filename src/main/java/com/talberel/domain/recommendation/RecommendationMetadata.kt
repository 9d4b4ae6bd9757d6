package com.talberel.domain.recommendation

/**
 * Metadata accompanying the raw recommendation payload.
 */
data class RecommendationMetadata(
    val source: RecommendationSource,
    val analysisNotes: List<String> = emptyList(),
    val userRating: Int? = null
)
