/*
 * Gives access to the shots table, both on its own and joined to the parent row in sessions so
 * callers get coffee, drink and machine fields with each shot. The joined queries select sh.* for
 * the @Embedded ShotEntity plus aliased session columns. Those aliases must match the wrapper
 * classes' property names for Room to map them. Writes cover insert-with-replace, a full-row
 * update, a narrow update of the AI taste-refine columns, and single or batch delete.
 */
package com.talberel.data.db.dao

import androidx.room.Dao
import androidx.room.Embedded
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.talberel.data.db.entity.ShotEntity

@Dao
interface ShotDao {

    @Query("SELECT * FROM shots WHERE sessionId = :sessionId")
    suspend fun bySession(sessionId: String): List<ShotEntity>

    @Transaction
    @Query(
        """
        SELECT s.coffeeRoaster AS coffeeRoaster,
               s.coffeeName AS coffeeName,
               s.drinkType AS drinkType,
               s.createdAt AS sessionCreatedAt,
               s.machineClass AS machineClass,
               sh.*
        FROM shots sh
        JOIN sessions s ON s.id = sh.sessionId
        WHERE sh.id = :shotId
        LIMIT 1
        """
    )
    suspend fun shotWithSession(shotId: String): ShotWithSession?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(shot: ShotEntity)

    /**
     * Matches rows by primary key. If no row matches, nothing is written, unlike insert, which
     * would add a new row.
     */
    @Update
    suspend fun update(shot: ShotEntity)

    @Query(
        "UPDATE shots SET usedAi = :usedAi, tasteRefineSummarySentence = :summary, " +
            "tasteRefineWhatToKeep = :kept, tasteRefineWhatToAdjust = :adjustments, tasteRefineGrindAdvice = :grind " +
            "WHERE id = :shotId",
    )
    /**
     * Changes only these five columns and leaves the rest of the row untouched, unlike update,
     * which rewrites the whole entity. Null arguments store NULL.
     */
    suspend fun updateAiFields(
        shotId: String,
        usedAi: Boolean,
        summary: String?,
        kept: String?,
        adjustments: String?,
        grind: String?,
    )

    @Query("DELETE FROM shots WHERE id = :shotId")
    suspend fun deleteShot(shotId: String)

    @Query("DELETE FROM shots WHERE id IN (:shotIds)")
    suspend fun deleteShots(shotIds: List<String>)

    /** A shot joined back to fields of its parent session. */
    data class ShotWithSession(
        @Embedded val shot: ShotEntity,
        val coffeeRoaster: String,
        val coffeeName: String,
        val drinkType: String,
        val sessionCreatedAt: Long,
        val machineClass: String,
    )

    /**
     * Newest shots first by timestamp. limit caps the result, so a limit of 20 returns at most the
     * 20 latest shots that still have a session row.
     */
    @Transaction
    @Query(
        """
        SELECT s.coffeeRoaster AS coffeeRoaster,
               s.coffeeName AS coffeeName,
               s.drinkType AS drinkType,
               s.machineClass AS machineClass,
               sh.*
        FROM shots sh
        JOIN sessions s ON s.id = sh.sessionId
        ORDER BY sh.timestamp DESC
        LIMIT :limit
        """
    )
    suspend fun recentWithSession(limit: Int): List<RecentShotWithSession>

    /**
     * Same as ShotWithSession without sessionCreatedAt, matching the columns that
     * recentWithSession selects.
     */
    data class RecentShotWithSession(
        @Embedded val shot: ShotEntity,
        val coffeeRoaster: String,
        val coffeeName: String,
        val drinkType: String,
        val machineClass: String,
    )

    /** Shot ids belonging to any session with the given coffee case key (roaster+name). */
    @Query("SELECT sh.id FROM shots sh JOIN sessions s ON s.id = sh.sessionId WHERE s.coffeeRoaster = :roaster AND s.coffeeName = :coffee")
    suspend fun shotIdsForCase(roaster: String, coffee: String): List<String>

    /**
     * Not joined, so unlike recentWithSession it also returns shots whose session row is missing.
     */
    @Query("SELECT * FROM shots ORDER BY timestamp DESC LIMIT :limit")
    suspend fun recent(limit: Int): List<ShotEntity>
}
