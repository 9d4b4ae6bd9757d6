/*
 * Opens the app's SQLite database through Room with four tables (sessions, shots, hidden_shots,
 * recipes) at schema version 1, and hands out one DAO per table. createOpenHelper gives a
 * RoomOpenHelper delegate to the configured open helper factory. The delegate creates the tables
 * in a fresh file, drops them on a destructive migration and checks each live table against the
 * expected columns. The invalidation tracker watches the same four tables so that observers of the
 * DAOs learn about writes. Each DAO getter builds its implementation on first use, then returns
 * that same instance to every thread.
 */
package com.talberel.data.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.talberel.data.db.dao.HiddenShotDao;
import com.talberel.data.db.dao.HiddenShotDao_Impl;
import com.talberel.data.db.dao.RecipeDao;
import com.talberel.data.db.dao.RecipeDao_Impl;
import com.talberel.data.db.dao.SessionDao;
import com.talberel.data.db.dao.SessionDao_Impl;
import com.talberel.data.db.dao.ShotDao;
import com.talberel.data.db.dao.ShotDao_Impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room-backed implementation of AppDatabase (schema version 1). The CREATE TABLE statements, the
 * expected TableInfo in onValidateSchema and the identity hash describe the same schema and must
 * change together with the entities and DAO implementations.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Cached DAO instances stay null until their getter first runs. They are volatile so that the
  // unlocked first read in a getter sees an instance that another thread stored under the lock.
  private volatile SessionDao _sessionDao;

  private volatile ShotDao _shotDao;

  private volatile HiddenShotDao _hiddenShotDao;

  private volatile RecipeDao _recipeDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // RoomOpenHelper compares the delegate's version 1 with the version stored in the file to
    // choose between create, migrate and plain open. The two hash strings passed after the
    // delegate are checked against the hash stored in room_master_table, so a schema that changed
    // without a version bump fails when the database opens.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Column types and NOT NULL flags here must match the TableInfo entries in
        // onValidateSchema exactly. Otherwise a database created by this very code fails its own
        // validation.
        db.execSQL("CREATE TABLE IF NOT EXISTS `sessions` (`id` TEXT NOT NULL, `coffee_roaster` TEXT NOT NULL, `coffee_name` TEXT NOT NULL, `roast_level` TEXT NOT NULL, `drink_type` TEXT NOT NULL, `machine_class` TEXT NOT NULL, `notes` TEXT, `created_at` INTEGER NOT NULL, `finalized_at` INTEGER, `price_per_kg_cents` INTEGER, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `shots` (`id` TEXT NOT NULL, `session_id` TEXT NOT NULL, `brew_temp` REAL NOT NULL, `dose_in` REAL NOT NULL, `yield_out` REAL NOT NULL, `shot_time` REAL NOT NULL, `preinf_used` INTEGER, `preinf_seconds` REAL, `taste_notes` TEXT, `star_rating` INTEGER NOT NULL, `taste_sliders_json` TEXT NOT NULL, `tags_json` TEXT NOT NULL, `used_ai` INTEGER NOT NULL, `ai_summary` TEXT, `ai_kept_json` TEXT, `ai_adjust_json` TEXT, `ai_grind_json` TEXT, `created_at` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `hidden_shots` (`shot_id` TEXT NOT NULL, `created_at` INTEGER NOT NULL, PRIMARY KEY(`shot_id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `recipes` (`id` TEXT NOT NULL, `roaster` TEXT NOT NULL, `coffee` TEXT NOT NULL, `drink_type` TEXT NOT NULL, `star_rating` INTEGER, `tags_json` TEXT NOT NULL, `created_at` INTEGER NOT NULL, `image_filename` TEXT, PRIMARY KEY(`id`))");
        // room_master_table keeps the schema identity hash. The INSERT OR REPLACE writes the same
        // value that is passed to RoomOpenHelper below, and Room reads it back on later opens to
        // compare.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '500b522bf2309ca8fa23efe7f198222d')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Runs when Room falls back to a destructive migration, and it drops every table.
        // RoomOpenHelper then recreates the tables through createAllTables, so all stored data is
        // lost.
        db.execSQL("DROP TABLE IF EXISTS `sessions`");
        db.execSQL("DROP TABLE IF EXISTS `shots`");
        db.execSQL("DROP TABLE IF EXISTS `hidden_shots`");
        db.execSQL("DROP TABLE IF EXISTS `recipes`");
        // mCallbacks comes from RoomDatabase and is null when no callback was registered on the
        // builder, hence the check before each loop.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // mDatabase must be set before internalInitInvalidationTracker prepares change tracking on
        // this connection. User onOpen callbacks run last, so they see a database whose tracking
        // is ready.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        // Removes any FTS sync triggers before migration steps run. RoomOpenHelper calls this
        // before the migrations and onPostMigrate after them.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      // Called after the tables are created or migrated. The first table whose live shape differs
      // from the expected one returns a failed result naming the entity, with the expected and the
      // found TableInfo. Room turns that result into an IllegalStateException, so the database
      // does not open.
      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        final HashMap<String, TableInfo.Column> _columnsSessions = new HashMap<String, TableInfo.Column>(10);
        // The third argument is the NOT NULL flag and the fourth is the primary key position: 1
        // for the key column, 0 for the others. So id is a TEXT NOT NULL key, and notes below is a
        // nullable TEXT.
        _columnsSessions.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessions.put("coffee_roaster", new TableInfo.Column("coffee_roaster", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessions.put("coffee_name", new TableInfo.Column("coffee_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessions.put("roast_level", new TableInfo.Column("roast_level", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessions.put("drink_type", new TableInfo.Column("drink_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessions.put("machine_class", new TableInfo.Column("machine_class", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessions.put("notes", new TableInfo.Column("notes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessions.put("created_at", new TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessions.put("finalized_at", new TableInfo.Column("finalized_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessions.put("price_per_kg_cents", new TableInfo.Column("price_per_kg_cents", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No table declares foreign keys or indices, and createAllTables creates none.
        final HashSet<TableInfo.ForeignKey> _foreignKeysSessions = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSessions = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSessions = new TableInfo("sessions", _columnsSessions, _foreignKeysSessions, _indicesSessions);
        // TableInfo.read asks SQLite for the table's current columns, keys and indices. equals
        // compares them with the expected shape, so an extra column or a changed nullability makes
        // the check fail.
        final TableInfo _existingSessions = TableInfo.read(db, "sessions");
        if (!_infoSessions.equals(_existingSessions)) {
          return new RoomOpenHelper.ValidationResult(false, "sessions(com.talberel.data.db.entity.SessionEntity).\n"
                  + " Expected:\n" + _infoSessions + "\n"
                  + " Found:\n" + _existingSessions);
        }
        // shots.session_id is a plain TEXT column with no foreign key. Deleting a session
        // therefore leaves its shots in place at the schema level.
        final HashMap<String, TableInfo.Column> _columnsShots = new HashMap<String, TableInfo.Column>(18);
        _columnsShots.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShots.put("session_id", new TableInfo.Column("session_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShots.put("brew_temp", new TableInfo.Column("brew_temp", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShots.put("dose_in", new TableInfo.Column("dose_in", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShots.put("yield_out", new TableInfo.Column("yield_out", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShots.put("shot_time", new TableInfo.Column("shot_time", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShots.put("preinf_used", new TableInfo.Column("preinf_used", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShots.put("preinf_seconds", new TableInfo.Column("preinf_seconds", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShots.put("taste_notes", new TableInfo.Column("taste_notes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShots.put("star_rating", new TableInfo.Column("star_rating", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShots.put("taste_sliders_json", new TableInfo.Column("taste_sliders_json", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShots.put("tags_json", new TableInfo.Column("tags_json", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShots.put("used_ai", new TableInfo.Column("used_ai", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShots.put("ai_summary", new TableInfo.Column("ai_summary", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShots.put("ai_kept_json", new TableInfo.Column("ai_kept_json", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShots.put("ai_adjust_json", new TableInfo.Column("ai_adjust_json", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShots.put("ai_grind_json", new TableInfo.Column("ai_grind_json", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShots.put("created_at", new TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysShots = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesShots = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoShots = new TableInfo("shots", _columnsShots, _foreignKeysShots, _indicesShots);
        final TableInfo _existingShots = TableInfo.read(db, "shots");
        if (!_infoShots.equals(_existingShots)) {
          return new RoomOpenHelper.ValidationResult(false, "shots(com.talberel.data.db.entity.ShotEntity).\n"
                  + " Expected:\n" + _infoShots + "\n"
                  + " Found:\n" + _existingShots);
        }
        // hidden_shots has one row per shot_id, and nothing in the schema ties shot_id to
        // shots.id.
        final HashMap<String, TableInfo.Column> _columnsHiddenShots = new HashMap<String, TableInfo.Column>(2);
        _columnsHiddenShots.put("shot_id", new TableInfo.Column("shot_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHiddenShots.put("created_at", new TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHiddenShots = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHiddenShots = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHiddenShots = new TableInfo("hidden_shots", _columnsHiddenShots, _foreignKeysHiddenShots, _indicesHiddenShots);
        final TableInfo _existingHiddenShots = TableInfo.read(db, "hidden_shots");
        if (!_infoHiddenShots.equals(_existingHiddenShots)) {
          return new RoomOpenHelper.ValidationResult(false, "hidden_shots(com.talberel.data.db.entity.HiddenShotEntity).\n"
                  + " Expected:\n" + _infoHiddenShots + "\n"
                  + " Found:\n" + _existingHiddenShots);
        }
        final HashMap<String, TableInfo.Column> _columnsRecipes = new HashMap<String, TableInfo.Column>(8);
        _columnsRecipes.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecipes.put("roaster", new TableInfo.Column("roaster", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecipes.put("coffee", new TableInfo.Column("coffee", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecipes.put("drink_type", new TableInfo.Column("drink_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // star_rating is nullable here but NOT NULL in shots. RecipeDao_Impl binds and reads it as
        // a nullable Integer to match.
        _columnsRecipes.put("star_rating", new TableInfo.Column("star_rating", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecipes.put("tags_json", new TableInfo.Column("tags_json", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecipes.put("created_at", new TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecipes.put("image_filename", new TableInfo.Column("image_filename", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRecipes = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRecipes = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRecipes = new TableInfo("recipes", _columnsRecipes, _foreignKeysRecipes, _indicesRecipes);
        final TableInfo _existingRecipes = TableInfo.read(db, "recipes");
        if (!_infoRecipes.equals(_existingRecipes)) {
          return new RoomOpenHelper.ValidationResult(false, "recipes(com.talberel.data.db.entity.RecipeEntity).\n"
                  + " Expected:\n" + _infoRecipes + "\n"
                  + " Found:\n" + _existingRecipes);
        }
        // Reached only when all four tables matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "500b522bf2309ca8fa23efe7f198222d", "78c61d9e7275455f8f2121444bb76f52");
    // The file name comes from config.name. The builder's factory creates the helper, and the
    // callback above then drives create, upgrade and open.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because there are no FTS shadow tables and no views. Only the four
    // listed tables are observed.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "sessions","shots","hidden_shots","recipes");
  }

  @Override
  public void clearAllTables() {
    // assertNotMainThread throws when called on the main thread, unless the builder allowed
    // main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The four DELETEs share one transaction, so either all tables are emptied or, if one fails,
      // none are.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `sessions`");
      _db.execSQL("DELETE FROM `shots`");
      _db.execSQL("DELETE FROM `hidden_shots`");
      _db.execSQL("DELETE FROM `recipes`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // This runs in the finally block, after the transaction ends and even on failure. A full WAL
      // checkpoint moves the changes into the main file, then VACUUM shrinks it. VACUUM is skipped
      // while an outer transaction is still open, because SQLite refuses VACUUM inside a
      // transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the converter classes its implementation needs. Every DAO here
    // returns an empty list, so the builder does not have to supply any type converters.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(SessionDao.class, SessionDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ShotDao.class, ShotDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(HiddenShotDao.class, HiddenShotDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RecipeDao.class, RecipeDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Empty: version 1 declares no auto-migration specs, and getAutoMigrations below returns no
    // migrations either.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public SessionDao sessionDao() {
    // Double-checked locking. The unlocked read serves every call after the first. The second null
    // check under the database lock stops two threads that both saw null from building two
    // instances. The three getters below follow the same pattern.
    if (_sessionDao != null) {
      return _sessionDao;
    } else {
      synchronized(this) {
        if(_sessionDao == null) {
          _sessionDao = new SessionDao_Impl(this);
        }
        return _sessionDao;
      }
    }
  }

  @Override
  public ShotDao shotDao() {
    if (_shotDao != null) {
      return _shotDao;
    } else {
      synchronized(this) {
        if(_shotDao == null) {
          _shotDao = new ShotDao_Impl(this);
        }
        return _shotDao;
      }
    }
  }

  @Override
  public HiddenShotDao hiddenShotDao() {
    if (_hiddenShotDao != null) {
      return _hiddenShotDao;
    } else {
      synchronized(this) {
        if(_hiddenShotDao == null) {
          _hiddenShotDao = new HiddenShotDao_Impl(this);
        }
        return _hiddenShotDao;
      }
    }
  }

  @Override
  public RecipeDao recipeDao() {
    if (_recipeDao != null) {
      return _recipeDao;
    } else {
      synchronized(this) {
        if(_recipeDao == null) {
          _recipeDao = new RecipeDao_Impl(this);
        }
        return _recipeDao;
      }
    }
  }
}
