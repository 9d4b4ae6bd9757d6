/*
 * Ranks ContinueRecentGroup values by the repository's relevanceScore, highest first, rescoring
 * both groups on every comparison.
 */
package com.talberel.data.repository

class RecentGroupRelevanceComparator<T>(private val repository: TalbeRelRepositoryImpl) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val scoreB = repository.relevanceScore(b as ContinueRecentGroup)
        val scoreA = repository.relevanceScore(a as ContinueRecentGroup)
        return compareValues(scoreB, scoreA)
    }
}
