package com.talberel.domain.model

import java.util.UUID
import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An AI run result together with the prompts, raw request/response and token
 * estimates that produced it.
 */
@Serializable
data class AiRunDraft(
    val recommendation: DialInRecommendation? = null,
    val systemPrompt: String? = null,
    val userPrompt: String? = null,
    @SerialName(value="requestJSON") val requestJson: String? = null,
    val responseText: String? = null,
    val tokensInEstimate: Int? = null,
    val tokensOutEstimate: Int? = null,
    /** Id of the shot this AI run was generated from, or null if there is none. */
    @Contextual val sourceShotId: UUID? = null,
)
