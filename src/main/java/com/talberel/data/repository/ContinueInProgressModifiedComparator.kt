/*
 * Orders ContinueInProgress items newest first; any other type fails the cast.
 */
package com.talberel.data.repository

class ContinueInProgressModifiedComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        return compareValues((b as ContinueInProgress).modifiedAtMillis, (a as ContinueInProgress).modifiedAtMillis)
    }
}
