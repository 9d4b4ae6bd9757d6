/*
 * Loads, writes and finalizes rows of the sessions table.
 */
package com.talberel.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.talberel.data.db.entity.SessionEntity

@Dao
interface SessionDao {
    @Query("SELECT * FROM sessions WHERE id = :id LIMIT 1")
    suspend fun byId(id: String): SessionEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(session: SessionEntity)

    /**
     * Touches only finalizedAt. Passing null clears it, and an id with no matching row changes
     * nothing.
     */
    @Query("UPDATE sessions SET finalizedAt = :finalizedAt WHERE id = :id")
    suspend fun finalizeSession(id: String, finalizedAt: Long?)
}
