package com.talberel.domain.recommendation

import com.talberel.domain.model.AirRunDraft
import com.talberel.domain.model.DialInRecommendation

/**
 * Payload returned by [RecommendationGateway.analyze].
 */
data class RecommendationPayload(
    val recommendation: DialInRecommendation,
    val airRunDraft: AirRunDraft,
    val metadata: RecommendationMetadata
)
