/*
 * Reads, saves and deletes rows of the recipes table. Saving replaces any existing row with the
 * same primary key.
 */
package com.talberel.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.talberel.data.db.entity.RecipeEntity

@Dao
interface RecipeDao {
    @Query("SELECT * FROM recipes WHERE id = :id")
    suspend fun byId(id: String): RecipeEntity?

    @Query("SELECT * FROM recipes ORDER BY lastUsedAt DESC LIMIT :limit")
    suspend fun recent(limit: Int): List<RecipeEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: RecipeEntity)

    @Query("DELETE FROM recipes WHERE id = :id")
    suspend fun delete(id: String)

    /**
     * Empties the whole table with no filter, unlike delete, which removes one id.
     */
    @Query("DELETE FROM recipes")
    suspend fun clear()
}
