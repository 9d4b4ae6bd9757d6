/*
 * Gives a sort order that puts higher-scoring plan nodes first.
 */
package com.talberel.domain.offline

/** Orders plan nodes by descending score. */
internal class PlanNodeScoreComparator : Comparator<OfflineRecommendationEngine.PlanNode> {
    /**
     * Passing o2 before o1 reverses natural ordering, so larger scores come first.
     */
    override fun compare(
        o1: OfflineRecommendationEngine.PlanNode,
        o2: OfflineRecommendationEngine.PlanNode,
    ): Int = compareValues(o2.score, o1.score)
}
