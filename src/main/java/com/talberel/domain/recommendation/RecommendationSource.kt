/*
 * Three constants that mark where a recommendation came from, one online and two offline.
 */
package com.talberel.domain.recommendation

enum class RecommendationSource {
    ONLINE_AI,
    OFFLINE_FALLBACK,
    OFFLINE_PREFERRED
}
