/*
 * Orders HiddenShotEntity rows newest first by createdAtMillis; equal times compare as 0.
 */
package com.talberel.data.repository

import com.talberel.data.db.entity.HiddenShotEntity

class HiddenShotCreatedAtComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        return compareValues((b as HiddenShotEntity).createdAtMillis, (a as HiddenShotEntity).createdAtMillis)
    }
}
