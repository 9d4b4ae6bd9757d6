/*
 * Defines the Room database that holds sessions, shots, hidden-shot markers and recipes, and
 * exposes one DAO for each of those tables. JSON-backed and UUID fields are mapped through
 * Converters. build creates a new instance from a Context each time it is called and does not
 * cache it. Callers that want one shared database must therefore keep the returned instance
 * themselves.
 */
package com.talberel.data.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.talberel.data.db.dao.HiddenShotDao
import com.talberel.data.db.dao.RecipeDao
import com.talberel.data.db.dao.SessionDao
import com.talberel.data.db.dao.ShotDao
import com.talberel.data.db.entity.HiddenShotEntity
import com.talberel.data.db.entity.RecipeEntity
import com.talberel.data.db.entity.SessionEntity
import com.talberel.data.db.entity.ShotEntity

@Database(
    entities = [
        SessionEntity::class,
        ShotEntity::class,
        HiddenShotEntity::class,
        RecipeEntity::class,
    ],
    version = 1,
    exportSchema = false,
)
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun sessionDao(): SessionDao
    abstract fun shotDao(): ShotDao
    abstract fun hiddenShotDao(): HiddenShotDao
    abstract fun recipeDao(): RecipeDao

    companion object {
        /**
         * File name on the device. Changing it makes Room open a new, empty database rather than
         * rename the existing one.
         */
        private const val DB_NAME = "coffee_rings.db"

        fun build(context: Context): AppDatabase =
            Room.databaseBuilder(context, AppDatabase::class.java, DB_NAME)
                // On any version change, drop and recreate the database
                // instead of running a Migration.
                .fallbackToDestructiveMigration()
                .fallbackToDestructiveMigrationOnDowngrade()
                .build()
    }
}
