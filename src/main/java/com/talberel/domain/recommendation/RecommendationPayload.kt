package com.talberel.domain.recommendation

import com.talberel.domain.model.AiRunDraft
import com.talberel.domain.model.DialInRecommendation

/**
 * Payload returned by [RecommendationGateway.analyze].
 */
data class RecommendationPayload(
    val recommendation: DialInRecommendation,
    val aiRunDraft: AiRunDraft,
    val metadata: RecommendationMetadata
)
