/*
 * Saves, finalizes and looks up coffee session rows in the `sessions` table through Room, and each
 * of the three DAO operations runs as a suspend call through CoroutinesRoom.execute. The
 * constructor builds two objects that the write methods reuse: an insertion adapter for upsert and
 * one shared UPDATE statement for finalizeSession. Both write methods wrap their statement in
 * their own transaction. byId binds its query before the coroutine starts, then maps the first
 * cursor row into a SessionEntity or returns null.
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

import com.talberel.data.db.entity.SessionEntity;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room-backed implementation of SessionDao over the `sessions` table. The column list, bind
 * indexes and cursor reads follow the SessionEntity field order and must change together with it.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SessionDao_Impl implements SessionDao {
  // The single database that every statement, query and transaction here runs against.
  private final RoomDatabase __db;

  // Turns a SessionEntity into one bound INSERT OR REPLACE call. upsert is its only user.
  private final EntityInsertionAdapter<SessionEntity> __insertionAdapterOfSessionEntity;

  // One UPDATE statement kept across finalizeSession calls. Each acquire must be matched by a
  // release so the statement can be handed out again.
  private final SharedSQLiteStatement __preparedStmtOfFinalizeSession;

  public SessionDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSessionEntity = new EntityInsertionAdapter<SessionEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE deletes a row with the same id and writes this one in its place.
        return "INSERT OR REPLACE INTO `sessions` (`id`,`coffee_roaster`,`coffee_name`,`roast_level`,`drink_type`,`machine_class`,`notes`,`created_at`,`finalized_at`,`price_per_kg_cents`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final SessionEntity entity) {
        // Bind indexes 1 to 10 follow the column order in createQuery. Indexes 1 to 6 are bound
        // with no null check.
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getCoffeeRoaster());
        statement.bindString(3, entity.getCoffeeName());
        statement.bindString(4, entity.getRoastLevel());
        statement.bindString(5, entity.getDrinkType());
        statement.bindString(6, entity.getMachineClass());
        // The nullable columns go through bindNull, so a missing value is stored as SQL NULL.
        if (entity.getNotes() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getNotes());
        }
        statement.bindLong(8, entity.getCreatedAtMillis());
        if (entity.getFinalizedAtMillis() == null) {
          statement.bindNull(9);
        } else {
          // The Long is unboxed only in this branch, after the null check has ruled out null.
          statement.bindLong(9, entity.getFinalizedAtMillis());
        }
        if (entity.getPricePerKgCents() == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, entity.getPricePerKgCents());
        }
      }
    };
    this.__preparedStmtOfFinalizeSession = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE sessions SET finalized_at = ? WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public Object upsert(final SessionEntity session, final Continuation<? super Unit> $completion) {
    // Passing true runs the callable on Room's transaction executor, so other transactions on the
    // database do not interleave with it.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // setTransactionSuccessful is reached only if insert returns normally. If insert throws,
        // endTransaction in the finally block rolls the write back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfSessionEntity.insert(session);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // A null finalizedAt is bound as NULL and clears the column. An unknown id changes nothing.
  @Override
  public Object finalizeSession(final String id, final Long finalizedAt,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The arguments are bound before the transaction opens. The statement stays acquired until
        // the outer finally releases it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfFinalizeSession.acquire();
        int _argIndex = 1;
        if (finalizedAt == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, finalizedAt);
        }
        // Index 2 is the id in the WHERE clause.
        _argIndex = 2;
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
          // Release sits in the outer finally, so the shared statement is returned even when the
          // update or the transaction throws.
          __preparedStmtOfFinalizeSession.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object byId(final String id, final Continuation<? super SessionEntity> $completion) {
    // LIMIT 1 stops the read after one row, and only that first row is mapped.
    final String _sql = "SELECT * FROM sessions WHERE id = ? LIMIT 1";
    // The pooled query is sized for one argument. The finally block after the cursor closes
    // returns it to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, id);
    // The signal ties the query to the coroutine, so cancelling the caller can stop the read.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Passing false means this read is not wrapped in a transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<SessionEntity>() {
      @Override
      @Nullable
      public SessionEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are located by name, not position. getColumnIndexOrThrow fails when a column
          // such as "notes" is missing from the result.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCoffeeRoaster = CursorUtil.getColumnIndexOrThrow(_cursor, "coffee_roaster");
          final int _cursorIndexOfCoffeeName = CursorUtil.getColumnIndexOrThrow(_cursor, "coffee_name");
          final int _cursorIndexOfRoastLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "roast_level");
          final int _cursorIndexOfDrinkType = CursorUtil.getColumnIndexOrThrow(_cursor, "drink_type");
          final int _cursorIndexOfMachineClass = CursorUtil.getColumnIndexOrThrow(_cursor, "machine_class");
          final int _cursorIndexOfNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "notes");
          final int _cursorIndexOfCreatedAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfFinalizedAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "finalized_at");
          final int _cursorIndexOfPricePerKgCents = CursorUtil.getColumnIndexOrThrow(_cursor, "price_per_kg_cents");
          final SessionEntity _result;
          // With no matching id, moveToFirst returns false, and the method resolves to null
          // instead of throwing.
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpCoffeeRoaster;
            _tmpCoffeeRoaster = _cursor.getString(_cursorIndexOfCoffeeRoaster);
            final String _tmpCoffeeName;
            _tmpCoffeeName = _cursor.getString(_cursorIndexOfCoffeeName);
            final String _tmpRoastLevel;
            _tmpRoastLevel = _cursor.getString(_cursorIndexOfRoastLevel);
            final String _tmpDrinkType;
            _tmpDrinkType = _cursor.getString(_cursorIndexOfDrinkType);
            final String _tmpMachineClass;
            _tmpMachineClass = _cursor.getString(_cursorIndexOfMachineClass);
            final String _tmpNotes;
            if (_cursor.isNull(_cursorIndexOfNotes)) {
              _tmpNotes = null;
            } else {
              _tmpNotes = _cursor.getString(_cursorIndexOfNotes);
            }
            final long _tmpCreatedAtMillis;
            // created_at is read with no null check, matching the primitive long field.
            _tmpCreatedAtMillis = _cursor.getLong(_cursorIndexOfCreatedAtMillis);
            final Long _tmpFinalizedAtMillis;
            if (_cursor.isNull(_cursorIndexOfFinalizedAtMillis)) {
              _tmpFinalizedAtMillis = null;
            } else {
              _tmpFinalizedAtMillis = _cursor.getLong(_cursorIndexOfFinalizedAtMillis);
            }
            final Integer _tmpPricePerKgCents;
            if (_cursor.isNull(_cursorIndexOfPricePerKgCents)) {
              _tmpPricePerKgCents = null;
            } else {
              _tmpPricePerKgCents = _cursor.getInt(_cursorIndexOfPricePerKgCents);
            }
            // The arguments follow the same order as the columns in the INSERT, so a field added
            // to SessionEntity has to be added in both places.
            _result = new SessionEntity(_tmpId,_tmpCoffeeRoaster,_tmpCoffeeName,_tmpRoastLevel,_tmpDrinkType,_tmpMachineClass,_tmpNotes,_tmpCreatedAtMillis,_tmpFinalizedAtMillis,_tmpPricePerKgCents);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed before the query goes back to the pool. Both run even if the
          // mapping above throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // The list is empty because no type converters are needed: every column maps to a String, long,
  // Long or Integer.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
