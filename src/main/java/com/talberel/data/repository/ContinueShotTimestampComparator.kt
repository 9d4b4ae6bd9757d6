/*
 * Sorts ContinueShot values by timestampMillis, largest first, through swapped arguments.
 */
package com.talberel.data.repository

class ContinueShotTimestampComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        return compareValues((b as ContinueShot).timestampMillis, (a as ContinueShot).timestampMillis)
    }
}
