/*
 * Single entry point that maps a recommendation request to its payload.
 */
package com.talberel.domain.recommendation

interface RecommendationGateway {
    fun analyze(request: RecommendationRequest): RecommendationPayload
}
