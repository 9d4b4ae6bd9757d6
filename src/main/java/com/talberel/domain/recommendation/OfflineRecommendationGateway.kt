/*
 * Turns a recommendation request into a payload using only the local offline engine. analyze
 * copies the request fields into the engine input and runs the engine. It then adds the rating and
 * fallback notices to the engine's notes and picks a source label. buildAiRunDraft renders a text
 * snapshot and prompts shaped like an AI run, formatting each adjustment through
 * appendAdjustmentLine. The same notes list object goes into both the draft's diagnostics and the
 * metadata.
 */
package com.talberel.domain.recommendation

import com.talberel.domain.enums.AnalysisMode
import com.talberel.domain.enums.TasteDelta
import com.talberel.domain.enums.TasteDimension
import com.talberel.domain.model.AiRunDraft
import com.talberel.domain.model.DialInRecommendation
import com.talberel.domain.model.ParameterAdjustment
import com.talberel.domain.offline.OfflineRecommendationEngine

class OfflineRecommendationGateway : RecommendationGateway {

    override fun analyze(request: RecommendationRequest): RecommendationPayload {
        // Blank product or roaster names become null, so the engine sees either real text or
        // nothing.
        val input = OfflineRecommendationEngine.Input(
            parameters = request.shotParameters,
            tasteDeltas = request.tasteDeltas,
            drinkType = request.drinkType,
            milkType = request.milkType,
            roastLevel = request.roastLevel,
            basketSizeGrams = request.basketSizeGrams,
            preInfusionPolicy = request.settings.preInfusionPolicy,
            productName = request.coffeeProduct?.productName?.takeIf(String::isNotBlank),
            roasterName = request.coffeeProduct?.roasterName?.takeIf(String::isNotBlank),
            starRating = request.shotRating,
            locale = request.locale
        )
        val engineResult = OfflineRecommendationEngine.recommend(input)

        val notes = engineResult.analysisNotes.toMutableList()
        // Only a positive rating is noted, so 4 adds "User rating: 4/5." while 0 adds nothing.
        request.shotRating.takeIf { it > 0 }?.let { notes.add("User rating: $it/5.") }

        // A request that wanted AI is labelled as a fallback; otherwise the result counts as
        // offline-preferred.
        val source = when {
            request.wantsAi -> RecommendationSource.OFFLINE_FALLBACK
            request.settings.analysisMode == AnalysisMode.OFFLINE_ONLY -> RecommendationSource.OFFLINE_PREFERRED
            else -> RecommendationSource.OFFLINE_PREFERRED
        }
        // The fallback notice is added after any rating note, so it comes last in the diagnostics.
        if (source == RecommendationSource.OFFLINE_FALLBACK) {
            notes.add("AI unavailable; offline fallback applied.")
        }
        val draft = buildAiRunDraft(
            recommendation = engineResult.recommendation,
            tasteDeltas = request.tasteDeltas,
            notes = request.notes,
            source = source,
            analysisNotes = notes
        )
        // userRating follows the same positive-only rule as the rating note, so 0 becomes null.
        val metadata = RecommendationMetadata(
            source = source,
            analysisNotes = notes,
            userRating = request.shotRating.takeIf { it > 0 }
        )
        return RecommendationPayload(
            recommendation = engineResult.recommendation,
            aiRunDraft = draft,
            metadata = metadata
        )
    }

    /**
     * Builds a plain-text record of the inputs and the output in the shape of an AI run.
     */
    private fun buildAiRunDraft(
        recommendation: DialInRecommendation,
        tasteDeltas: Map<TasteDimension, TasteDelta>,
        notes: String,
        source: RecommendationSource,
        analysisNotes: List<String>
    ): AiRunDraft {
        val snapshotBuilder = StringBuilder()
        snapshotBuilder.append("Shot summary:\n")
        // Writes one line per taste entry in the map's iteration order, with enum names
        // lowercased.
        tasteDeltas.forEach { (dimension, delta) ->
            snapshotBuilder.append(" - ${dimension.name.lowercase()}: ${delta.name.lowercase()}\n")
        }
        if (notes.isNotBlank()) {
            snapshotBuilder.append("Notes: $notes\n")
        }
        if (analysisNotes.isNotEmpty()) {
            snapshotBuilder.append("Diagnostics:\n")
            analysisNotes.forEach { snapshotBuilder.append(" - ").append(it).append("\n") }
        }

        // The system prompt depends only on the source, and both offline sources share one text.
        val systemPrompt = when (source) {
            RecommendationSource.ONLINE_AI ->
                "You are Coffee Rings' AI barista providing espresso tuning advice."

            RecommendationSource.OFFLINE_PREFERRED,
            RecommendationSource.OFFLINE_FALLBACK ->
                "Offline heuristics v1 \u2013 deterministic fallback output."
        }
        val userPrompt = buildString {
            append(recommendation.summary)
            if (recommendation.adjustments.isNotEmpty()) {
                append("\nAdjustments:\n")
                recommendation.adjustments.forEach { adjustment ->
                    appendAdjustmentLine(this, adjustment)
                }
            }
            // A null rationale list is treated as empty, so no heading is written.
            val rationales = recommendation.rationales.orEmpty()
            if (rationales.isNotEmpty()) {
                append("\nRationales:\n")
                rationales.forEach { rationale ->
                    append(" - ").append(rationale).append("\n")
                }
            }
        }

        // Token estimates assume about four characters per token and never go below 1. A
        // 10-character snapshot gives 2, and a 3-character one gives 1. Both lengths are taken
        // before trimming.
        return AiRunDraft(
            recommendation = recommendation,
            systemPrompt = systemPrompt,
            requestJson = snapshotBuilder.toString().trim(),
            userPrompt = userPrompt.trim(),
            tokensInEstimate = maxOf(1, snapshotBuilder.length / 4),
            tokensOutEstimate = maxOf(1, userPrompt.length / 4)
        )
    }

    private fun appendAdjustmentLine(builder: StringBuilder, adjustment: ParameterAdjustment) {
        val direction = adjustment.direction.name.lowercase()
        val parameter = adjustment.parameter.name.lowercase()
        // A target of 18 adds " (18)" after the parameter, and a missing target adds nothing.
        val target = adjustment.targetValue?.let { " ($it)" } ?: ""
        builder.append(" - ")
            .append(direction)
            .append(' ')
            .append(parameter)
            .append(target)
            .append('\n')
    }
}
