/*
 * Stores which shot ids are hidden, one row per id in hidden_shots, together with the time the id
 * was hidden. Every method hands a Callable to CoroutinesRoom.execute, which runs it off the
 * caller's thread and resumes the Continuation with its result. Writes pass true so that they run
 * in Room's transaction context; the read passes false together with a cancellation signal.
 * Single-row insert and delete reuse statements built once in the constructor, while deleteMany
 * compiles a new statement on each call.
 */
package com.talberel.data.db.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.talberel.data.db.entity.HiddenShotEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room-backed implementation of HiddenShotDao over the `hidden_shots` table, keyed by shot_id.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class HiddenShotDao_Impl implements HiddenShotDao {
  private final RoomDatabase __db;

  // Built once per DAO. The adapter compiles its INSERT on first use and reuses it on later calls.
  private final EntityInsertionAdapter<HiddenShotEntity> __insertionAdapterOfHiddenShotEntity;

  // SharedSQLiteStatement hands out its cached compiled statement when it is free and a new one
  // when it is busy. Each acquire must therefore be paired with a release.
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public HiddenShotDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfHiddenShotEntity = new EntityInsertionAdapter<HiddenShotEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR IGNORE keeps the existing row, so hiding an already hidden shot changes nothing.
        return "INSERT OR IGNORE INTO `hidden_shots` (`shot_id`,`created_at`) VALUES (?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final HiddenShotEntity entity) {
        // Bind indexes start at 1 and follow the column list in createQuery: shot_id first, then
        // created_at.
        statement.bindString(1, entity.getShotId());
        statement.bindLong(2, entity.getCreatedAtMillis());
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM hidden_shots WHERE shot_id = ?";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final HiddenShotEntity entity,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // setTransactionSuccessful is reached only if the insert does not throw. Otherwise
        // endTransaction rolls the insert back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfHiddenShotEntity.insert(entity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object delete(final String shotId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The id is bound before the transaction starts. The outer finally returns the statement
        // to the cache even if the delete throws. Deleting an id that is not hidden affects zero
        // rows and is not an error.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, shotId);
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

  // Newest hidden shot first.
  @Override
  public Object all(final Continuation<? super List<HiddenShotEntity>> $completion) {
    final String _sql = "SELECT * FROM hidden_shots ORDER BY created_at DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The cancellation signal lets a cancelled coroutine stop the running query. The pooled query
    // object goes back in the finally block, after the cursor is closed.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<HiddenShotEntity>>() {
      @Override
      @NonNull
      public List<HiddenShotEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfShotId = CursorUtil.getColumnIndexOrThrow(_cursor, "shot_id");
          final int _cursorIndexOfCreatedAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          // The list is sized from the row count. An empty table yields an empty list, not null.
          final List<HiddenShotEntity> _result = new ArrayList<HiddenShotEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final HiddenShotEntity _item;
            final String _tmpShotId;
            _tmpShotId = _cursor.getString(_cursorIndexOfShotId);
            final long _tmpCreatedAtMillis;
            _tmpCreatedAtMillis = _cursor.getLong(_cursorIndexOfCreatedAtMillis);
            _item = new HiddenShotEntity(_tmpShotId,_tmpCreatedAtMillis);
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

  // The IN list gets one placeholder per id, so the SQL is built on every call.
  @Override
  public Object deleteMany(final List<String> shotIds,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM hidden_shots WHERE shot_id IN (");
        final int _inputSize = shotIds.size();
        // For ids [a, b, c] the SQL becomes DELETE FROM hidden_shots WHERE shot_id IN (?,?,?), and
        // the loop below binds a at index 1, b at 2 and c at 3.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        for (String _item : shotIds) {
          _stmt.bindString(_argIndex, _item);
          _argIndex++;
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Empty because HiddenShotEntity is stored as a String and a long, which need no type
  // converters.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
