/*
 * Keeps the set of shot ids marked as hidden in hidden_shots, with a read of the whole set and
 * removal of one id or several.
 */
package com.talberel.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.talberel.data.db.entity.HiddenShotEntity

@Dao
interface HiddenShotDao {
    @Query("SELECT * FROM hidden_shots")
    suspend fun all(): List<HiddenShotEntity>

    /**
     * A conflicting row is left as it is, so inserting the same entity again does nothing instead
     * of failing.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insert(entity: HiddenShotEntity)

    @Query("DELETE FROM hidden_shots WHERE shotId = :shotId")
    suspend fun delete(shotId: String)

    @Query("DELETE FROM hidden_shots WHERE shotId IN (:shotIds)")
    suspend fun deleteMany(shotIds: List<String>)
}
