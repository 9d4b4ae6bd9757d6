/*
 * Holds one recorded shot: its parameters, its evaluation, an optional dial-in recommendation, the
 * AI flag and a timestamp string.
 */
package com.talberel.domain.model

import java.util.UUID
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

@Serializable
data class ShotEntry(
    @Contextual val id: UUID = UUID.randomUUID(),
    val shotParameters: ShotParameters,
    val evaluation: ShotEvaluation = ShotEvaluation(),
    val aiRecommendation: DialInRecommendation? = null,
    val useAI: Boolean = false,
    val timestamp: String
)
