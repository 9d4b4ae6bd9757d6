/*
 * Reads and writes saved recipes in the recipes table. upsert replaces a row by id, delete removes
 * one id, clear empties the table, byId fetches one row or null, and recent lists the newest rows.
 * Writes run through CoroutinesRoom.execute in Room's transaction context and wrap their statement
 * in an explicit transaction. Reads run with a cancellation signal and return their pooled query
 * after the cursor closes. The nullable columns star_rating and image_filename are bound and read
 * with explicit null checks.
 */
package com.talberel.data.db.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.talberel.data.db.entity.RecipeEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room-backed implementation of RecipeDao over the `recipes` table. The `id` column holds
 * RecipeEntity.recipeId; the column list, bind indexes and cursor reads follow the RecipeEntity
 * field order.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class RecipeDao_Impl implements RecipeDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<RecipeEntity> __insertionAdapterOfRecipeEntity;

  // Each DELETE is compiled once and shared. acquire and release bracket every use in delete and
  // clear.
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  public RecipeDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRecipeEntity = new EntityInsertionAdapter<RecipeEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE deletes a row with the same id and writes this one in its place.
        return "INSERT OR REPLACE INTO `recipes` (`id`,`roaster`,`coffee`,`drink_type`,`star_rating`,`tags_json`,`created_at`,`image_filename`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final RecipeEntity entity) {
        // The column list in createQuery fixes these indexes, 1 for id through 8 for
        // image_filename. Reordering one without the other writes values into the wrong columns.
        statement.bindString(1, entity.getRecipeId());
        statement.bindString(2, entity.getRoaster());
        statement.bindString(3, entity.getCoffee());
        statement.bindString(4, entity.getDrinkType());
        // A null rating is stored as SQL NULL. bindLong unboxes the Integer, so this check must
        // come first or a missing rating throws NullPointerException.
        if (entity.getStarRating() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getStarRating());
        }
        statement.bindString(6, entity.getTagsJson());
        statement.bindLong(7, entity.getCreatedAtMillis());
        // image_filename is optional and is stored as NULL when absent. The other String columns
        // are NOT NULL in the schema and are bound without a check.
        if (entity.getImageFilename() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getImageFilename());
        }
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM recipes WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM recipes";
        return _query;
      }
    };
  }

  @Override
  public Object upsert(final RecipeEntity entity, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The stored row takes all of the entity's values, so created_at is whatever the caller
          // passes, not the time the recipe was first saved.
          __insertionAdapterOfRecipeEntity.insert(entity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object delete(final String id, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // An id that does not exist affects zero rows, and the call completes normally.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, id);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDelete.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object clear(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
        try {
          __db.beginTransaction();
          try {
            // A DELETE with no WHERE clause removes every recipe. The other tables are left
            // untouched.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfClear.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object byId(final String id, final Continuation<? super RecipeEntity> $completion) {
    final String _sql = "SELECT * FROM recipes WHERE id = ?";
    // The query has one bind slot, for id. The query object comes from Room's pool and goes back
    // in the finally block below, after the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<RecipeEntity>() {
      @Override
      @Nullable
      public RecipeEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up by name once per query, so SELECT * works whatever the
          // physical column order is. A missing column throws IllegalArgumentException.
          final int _cursorIndexOfRecipeId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfRoaster = CursorUtil.getColumnIndexOrThrow(_cursor, "roaster");
          final int _cursorIndexOfCoffee = CursorUtil.getColumnIndexOrThrow(_cursor, "coffee");
          final int _cursorIndexOfDrinkType = CursorUtil.getColumnIndexOrThrow(_cursor, "drink_type");
          final int _cursorIndexOfStarRating = CursorUtil.getColumnIndexOrThrow(_cursor, "star_rating");
          final int _cursorIndexOfTagsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "tags_json");
          final int _cursorIndexOfCreatedAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfImageFilename = CursorUtil.getColumnIndexOrThrow(_cursor, "image_filename");
          final RecipeEntity _result;
          // id is the primary key, so at most one row matches. When no row matches, the method
          // returns null, which the @Nullable return passes on to the caller.
          if (_cursor.moveToFirst()) {
            final String _tmpRecipeId;
            _tmpRecipeId = _cursor.getString(_cursorIndexOfRecipeId);
            final String _tmpRoaster;
            _tmpRoaster = _cursor.getString(_cursorIndexOfRoaster);
            final String _tmpCoffee;
            _tmpCoffee = _cursor.getString(_cursorIndexOfCoffee);
            final String _tmpDrinkType;
            _tmpDrinkType = _cursor.getString(_cursorIndexOfDrinkType);
            final Integer _tmpStarRating;
            // isNull is checked before getInt because getInt on a NULL value returns 0. Without
            // the check, an unrated recipe would come back with a rating of 0.
            if (_cursor.isNull(_cursorIndexOfStarRating)) {
              _tmpStarRating = null;
            } else {
              _tmpStarRating = _cursor.getInt(_cursorIndexOfStarRating);
            }
            final String _tmpTagsJson;
            _tmpTagsJson = _cursor.getString(_cursorIndexOfTagsJson);
            final long _tmpCreatedAtMillis;
            _tmpCreatedAtMillis = _cursor.getLong(_cursorIndexOfCreatedAtMillis);
            final String _tmpImageFilename;
            if (_cursor.isNull(_cursorIndexOfImageFilename)) {
              _tmpImageFilename = null;
            } else {
              _tmpImageFilename = _cursor.getString(_cursorIndexOfImageFilename);
            }
            _result = new RecipeEntity(_tmpRecipeId,_tmpRoaster,_tmpCoffee,_tmpDrinkType,_tmpStarRating,_tmpTagsJson,_tmpCreatedAtMillis,_tmpImageFilename);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Newest recipes first, by created_at (no entity has the lastUsedAt column that RecipeDao.kt
  // names). A negative limit means no limit.
  @Override
  public Object recent(final int limit,
      final Continuation<? super List<RecipeEntity>> $completion) {
    final String _sql = "SELECT * FROM recipes ORDER BY created_at DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // limit is bound as a long. For example, with limit 5 and eight stored recipes, the five with
    // the largest created_at come back, largest first. Rows with equal created_at have no defined
    // order between them.
    _statement.bindLong(_argIndex, limit);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<RecipeEntity>>() {
      @Override
      @NonNull
      public List<RecipeEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfRecipeId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfRoaster = CursorUtil.getColumnIndexOrThrow(_cursor, "roaster");
          final int _cursorIndexOfCoffee = CursorUtil.getColumnIndexOrThrow(_cursor, "coffee");
          final int _cursorIndexOfDrinkType = CursorUtil.getColumnIndexOrThrow(_cursor, "drink_type");
          final int _cursorIndexOfStarRating = CursorUtil.getColumnIndexOrThrow(_cursor, "star_rating");
          final int _cursorIndexOfTagsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "tags_json");
          final int _cursorIndexOfCreatedAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfImageFilename = CursorUtil.getColumnIndexOrThrow(_cursor, "image_filename");
          // An empty table, or a limit of 0, gives an empty list.
          final List<RecipeEntity> _result = new ArrayList<RecipeEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final RecipeEntity _item;
            final String _tmpRecipeId;
            _tmpRecipeId = _cursor.getString(_cursorIndexOfRecipeId);
            final String _tmpRoaster;
            _tmpRoaster = _cursor.getString(_cursorIndexOfRoaster);
            final String _tmpCoffee;
            _tmpCoffee = _cursor.getString(_cursorIndexOfCoffee);
            final String _tmpDrinkType;
            _tmpDrinkType = _cursor.getString(_cursorIndexOfDrinkType);
            final Integer _tmpStarRating;
            if (_cursor.isNull(_cursorIndexOfStarRating)) {
              _tmpStarRating = null;
            } else {
              _tmpStarRating = _cursor.getInt(_cursorIndexOfStarRating);
            }
            final String _tmpTagsJson;
            _tmpTagsJson = _cursor.getString(_cursorIndexOfTagsJson);
            final long _tmpCreatedAtMillis;
            _tmpCreatedAtMillis = _cursor.getLong(_cursorIndexOfCreatedAtMillis);
            final String _tmpImageFilename;
            if (_cursor.isNull(_cursorIndexOfImageFilename)) {
              _tmpImageFilename = null;
            } else {
              _tmpImageFilename = _cursor.getString(_cursorIndexOfImageFilename);
            }
            _item = new RecipeEntity(_tmpRecipeId,_tmpRoaster,_tmpCoffee,_tmpDrinkType,_tmpStarRating,_tmpTagsJson,_tmpCreatedAtMillis,_tmpImageFilename);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // No converters are needed because every RecipeEntity field is stored as a String, a nullable
  // Integer or a long.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
