/*
 * Stores and reads coffee shot records in the Room `shots` table, and joins some reads to
 * `sessions` to pick up coffee and machine details. Each public method takes a Continuation and
 * returns Object, which is how a Kotlin suspend function looks from Java. Each one passes its work
 * as a Callable to CoroutinesRoom.execute, which runs it off the caller's thread and resumes the
 * coroutine with the result. Writes run inside an explicit begin/success/end transaction, while
 * reads bind their arguments into a pooled RoomSQLiteQuery and map cursor rows back to entities.
 * The insert and update adapters write, and every shot read rebuilds, the same eighteen columns,
 * so the column lists, bind indexes and constructor argument order must change together.
 */
package com.talberel.data.db.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.talberel.data.db.entity.ShotEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ShotDao_Impl implements ShotDao {
  // The database that every adapter and statement below is built on; all transactions and queries
  // in this class run against it.
  private final RoomDatabase __db;

  // Writes whole ShotEntity rows with the INSERT OR REPLACE text below and binds all eighteen
  // columns from the entity's getters.
  private final EntityInsertionAdapter<ShotEntity> __insertionAdapterOfShotEntity;

  // Rewrites every column of an existing row, matched by id; used only by update.
  private final EntityDeletionOrUpdateAdapter<ShotEntity> __updateAdapterOfShotEntity;

  // Holder for the single-id delete; each use must acquire a statement, bind, execute and then
  // release it so later calls can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteShot;

  // Holder for the partial update of the AI columns; like the delete holder, each acquire must be
  // paired with a release.
  private final SharedSQLiteStatement __preparedStmtOfUpdateAiFields;

  // Only builds the four holders around the given database; no SQL runs here, and later calls
  // reuse these holders.
  public ShotDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfShotEntity = new EntityInsertionAdapter<ShotEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE means a new row that collides with an existing row on a unique or primary key
        // constraint replaces it rather than failing, so insert also serves as an overwrite. The
        // eighteen placeholders take bind indexes 1 to 18 in the order the columns are listed.
        return "INSERT OR REPLACE INTO `shots` (`id`,`session_id`,`brew_temp`,`dose_in`,`yield_out`,`shot_time`,`preinf_used`,`preinf_seconds`,`taste_notes`,`star_rating`,`taste_sliders_json`,`tags_json`,`used_ai`,`ai_summary`,`ai_kept_json`,`ai_adjust_json`,`ai_grind_json`,`created_at`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ShotEntity entity) {
        // Indexes follow the column list exactly: id is 1 and created_at is 18. The id, session
        // and four numeric columns are bound with no null check, so the entity must supply values
        // for them.
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getSessionId());
        statement.bindDouble(3, entity.getBrewTemp());
        statement.bindDouble(4, entity.getDoseIn());
        statement.bindDouble(5, entity.getYieldOut());
        statement.bindDouble(6, entity.getShotTime());
        // The nullable Boolean has three states: null is stored as NULL, true as 1 and false as 0.
        // The read paths below turn these back into null, true or false.
        final Integer _tmp;
        if (entity.getPreInfUsed() == null) {
          _tmp = null;
        } else {
          _tmp = entity.getPreInfUsed() ? 1 : 0;
        }
        if (_tmp == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, _tmp);
        }
        // A missing pre-infusion duration is written as NULL, not 0.0, so readers can tell an
        // unrecorded time from a zero one.
        if (entity.getPreInfSeconds() == null) {
          statement.bindNull(8);
        } else {
          statement.bindDouble(8, entity.getPreInfSeconds());
        }
        if (entity.getTasteNotes() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getTasteNotes());
        }
        // The int star rating is widened to a long for SQLite's integer binding; there is no range
        // check here.
        statement.bindLong(10, entity.getStarRating());
        // The taste_sliders_json column takes the value of getTasteChoicesJson. The read paths map
        // that column back to the same constructor slot.
        statement.bindString(11, entity.getTasteChoicesJson());
        statement.bindString(12, entity.getTagsJson());
        // Unlike preinf_used, used_ai is a plain boolean, so it is always stored as 1 or 0 and
        // never NULL.
        final int _tmp_1 = entity.getUsedAi() ? 1 : 0;
        statement.bindLong(13, _tmp_1);
        // Each of the four AI text columns from index 14 to 17 is written as NULL when the entity
        // has no value for it.
        if (entity.getAiSummary() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getAiSummary());
        }
        if (entity.getAiKeptJson() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getAiKeptJson());
        }
        if (entity.getAiAdjustJson() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getAiAdjustJson());
        }
        if (entity.getAiGrindJson() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getAiGrindJson());
        }
        // The creation time is stored as a long in milliseconds. The recent queries order by this
        // column.
        statement.bindLong(18, entity.getCreatedAtMillis());
      }
    };
    this.__updateAdapterOfShotEntity = new EntityDeletionOrUpdateAdapter<ShotEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR ABORT makes a constraint violation stop this statement and throw. The statement sets
        // every column, including id, and finds the target row by the id in the WHERE clause.
        return "UPDATE OR ABORT `shots` SET `id` = ?,`session_id` = ?,`brew_temp` = ?,`dose_in` = ?,`yield_out` = ?,`shot_time` = ?,`preinf_used` = ?,`preinf_seconds` = ?,`taste_notes` = ?,`star_rating` = ?,`taste_sliders_json` = ?,`tags_json` = ?,`used_ai` = ?,`ai_summary` = ?,`ai_kept_json` = ?,`ai_adjust_json` = ?,`ai_grind_json` = ?,`created_at` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ShotEntity entity) {
        // Bind indexes 1 to 18 repeat the insert adapter's layout one for one, so a column added
        // to one adapter must be added to the other at the same position.
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getSessionId());
        statement.bindDouble(3, entity.getBrewTemp());
        statement.bindDouble(4, entity.getDoseIn());
        statement.bindDouble(5, entity.getYieldOut());
        statement.bindDouble(6, entity.getShotTime());
        final Integer _tmp;
        if (entity.getPreInfUsed() == null) {
          _tmp = null;
        } else {
          _tmp = entity.getPreInfUsed() ? 1 : 0;
        }
        if (_tmp == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, _tmp);
        }
        if (entity.getPreInfSeconds() == null) {
          statement.bindNull(8);
        } else {
          statement.bindDouble(8, entity.getPreInfSeconds());
        }
        if (entity.getTasteNotes() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getTasteNotes());
        }
        statement.bindLong(10, entity.getStarRating());
        statement.bindString(11, entity.getTasteChoicesJson());
        statement.bindString(12, entity.getTagsJson());
        final int _tmp_1 = entity.getUsedAi() ? 1 : 0;
        statement.bindLong(13, _tmp_1);
        if (entity.getAiSummary() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getAiSummary());
        }
        if (entity.getAiKeptJson() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getAiKeptJson());
        }
        if (entity.getAiAdjustJson() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getAiAdjustJson());
        }
        if (entity.getAiGrindJson() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getAiGrindJson());
        }
        statement.bindLong(18, entity.getCreatedAtMillis());
        // Index 19 fills the WHERE placeholder. It is the same id that was bound at index 1, so
        // the key never changes. If no row has this id, nothing is updated and no error is raised
        // here.
        statement.bindString(19, entity.getId());
      }
    };
    this.__preparedStmtOfDeleteShot = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The single placeholder takes the shot id; an id that matches no row deletes nothing.
        final String _query = "DELETE FROM shots WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateAiFields = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Only used_ai and the four AI text columns change; every other column of the row keeps
        // its stored value.
        final String _query = "\n"
                + "        UPDATE shots\n"
                + "        SET used_ai = ?,\n"
                + "            ai_summary = ?,\n"
                + "            ai_kept_json = ?,\n"
                + "            ai_adjust_json = ?,\n"
                + "            ai_grind_json = ?\n"
                + "        WHERE id = ?\n"
                + "        ";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final ShotEntity shot, final Continuation<? super Unit> $completion) {
    // true marks the block as a transaction for CoroutinesRoom; the body still opens its own
    // transaction around the insert.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Order matters: if the insert throws, setTransactionSuccessful is skipped, and
        // endTransaction in the finally block rolls the write back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfShotEntity.insert(shot);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object update(final ShotEntity shot, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle returns how many rows matched, but the count is dropped, so callers cannot tell
          // whether the id existed.
          __updateAdapterOfShotEntity.handle(shot);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteShot(final String shotId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The statement is bound before the transaction opens. The outer finally returns it to the
        // holder after the inner finally has already ended the transaction, even if the delete
        // throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteShot.acquire();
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
          __preparedStmtOfDeleteShot.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object updateAiFields(final String shotId, final boolean usedAi, final String summary,
      final String kept, final String adjustments, final String grind,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAiFields.acquire();
        int _argIndex = 1;
        // usedAi is stored as 1 or 0, the same encoding the adapters use.
        final int _tmp = usedAi ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 2;
        // A null argument writes NULL and clears whatever that column held. For example,
        // updateAiFields(id, false, null, null, null, null) sets used_ai to 0 and empties all four
        // AI columns.
        if (summary == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, summary);
        }
        _argIndex = 3;
        if (kept == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, kept);
        }
        _argIndex = 4;
        if (adjustments == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, adjustments);
        }
        _argIndex = 5;
        if (grind == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, grind);
        }
        // The id goes last, at index 6, to match the WHERE placeholder after the five SET
        // placeholders.
        _argIndex = 6;
        _stmt.bindString(_argIndex, shotId);
        try {
          __db.beginTransaction();
          try {
            // An id that matches no row updates nothing, and the affected-row count is not
            // returned to the caller.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateAiFields.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object recent(final int limit, final Continuation<? super List<ShotEntity>> $completion) {
    // Returns shots newest first, ordered by created_at and cut off at the caller's limit.
    final String _sql = "\n"
            + "        SELECT * FROM shots\n"
            + "        ORDER BY created_at DESC\n"
            + "        LIMIT ?\n"
            + "        ";
    // Takes a pooled query with room for one argument; the finally block inside the Callable
    // releases it back to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The limit is bound as a long. A limit of 0 gives an empty list, and in SQLite a negative
    // LIMIT means no limit.
    _statement.bindLong(_argIndex, limit);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false marks a plain read that runs outside a transaction, unlike the writes above.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ShotEntity>>() {
      @Override
      @NonNull
      public List<ShotEntity> call() throws Exception {
        // false skips making a copy of the cursor; rows are read straight from it, and it is
        // closed in the finally block.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow
          // throws IllegalArgumentException when a name is missing, so a renamed column fails here
          // rather than reading the wrong data.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "session_id");
          final int _cursorIndexOfBrewTemp = CursorUtil.getColumnIndexOrThrow(_cursor, "brew_temp");
          final int _cursorIndexOfDoseIn = CursorUtil.getColumnIndexOrThrow(_cursor, "dose_in");
          final int _cursorIndexOfYieldOut = CursorUtil.getColumnIndexOrThrow(_cursor, "yield_out");
          final int _cursorIndexOfShotTime = CursorUtil.getColumnIndexOrThrow(_cursor, "shot_time");
          final int _cursorIndexOfPreInfUsed = CursorUtil.getColumnIndexOrThrow(_cursor, "preinf_used");
          final int _cursorIndexOfPreInfSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "preinf_seconds");
          final int _cursorIndexOfTasteNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "taste_notes");
          final int _cursorIndexOfStarRating = CursorUtil.getColumnIndexOrThrow(_cursor, "star_rating");
          final int _cursorIndexOfTasteChoicesJson = CursorUtil.getColumnIndexOrThrow(_cursor, "taste_sliders_json");
          final int _cursorIndexOfTagsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "tags_json");
          final int _cursorIndexOfUsedAi = CursorUtil.getColumnIndexOrThrow(_cursor, "used_ai");
          final int _cursorIndexOfAiSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_summary");
          final int _cursorIndexOfAiKeptJson = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_kept_json");
          final int _cursorIndexOfAiAdjustJson = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_adjust_json");
          final int _cursorIndexOfAiGrindJson = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_grind_json");
          final int _cursorIndexOfCreatedAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          // The list is sized to the row count in advance. With no rows, the method returns an
          // empty list, not null.
          final List<ShotEntity> _result = new ArrayList<ShotEntity>(_cursor.getCount());
          // The cursor starts before the first row, so moveToNext visits each row exactly once and
          // stops after the last.
          while (_cursor.moveToNext()) {
            final ShotEntity _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpSessionId;
            _tmpSessionId = _cursor.getString(_cursorIndexOfSessionId);
            final double _tmpBrewTemp;
            _tmpBrewTemp = _cursor.getDouble(_cursorIndexOfBrewTemp);
            final double _tmpDoseIn;
            _tmpDoseIn = _cursor.getDouble(_cursorIndexOfDoseIn);
            final double _tmpYieldOut;
            _tmpYieldOut = _cursor.getDouble(_cursorIndexOfYieldOut);
            final double _tmpShotTime;
            _tmpShotTime = _cursor.getDouble(_cursorIndexOfShotTime);
            final Boolean _tmpPreInfUsed;
            final Integer _tmp;
            // The NULL check comes before getInt so that a stored NULL stays null rather than
            // being read as a number.
            if (_cursor.isNull(_cursorIndexOfPreInfUsed)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfPreInfUsed);
            }
            // Any non-zero value means true: 1 gives true, 0 gives false, and 2 would also give
            // true.
            _tmpPreInfUsed = _tmp == null ? null : _tmp != 0;
            final Double _tmpPreInfSeconds;
            if (_cursor.isNull(_cursorIndexOfPreInfSeconds)) {
              _tmpPreInfSeconds = null;
            } else {
              _tmpPreInfSeconds = _cursor.getDouble(_cursorIndexOfPreInfSeconds);
            }
            final String _tmpTasteNotes;
            if (_cursor.isNull(_cursorIndexOfTasteNotes)) {
              _tmpTasteNotes = null;
            } else {
              _tmpTasteNotes = _cursor.getString(_cursorIndexOfTasteNotes);
            }
            final int _tmpStarRating;
            // star_rating, the two JSON columns and used_ai are read with no NULL check, matching
            // how the adapters always bind them.
            _tmpStarRating = _cursor.getInt(_cursorIndexOfStarRating);
            final String _tmpTasteChoicesJson;
            _tmpTasteChoicesJson = _cursor.getString(_cursorIndexOfTasteChoicesJson);
            final String _tmpTagsJson;
            _tmpTagsJson = _cursor.getString(_cursorIndexOfTagsJson);
            final boolean _tmpUsedAi;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfUsedAi);
            _tmpUsedAi = _tmp_1 != 0;
            final String _tmpAiSummary;
            if (_cursor.isNull(_cursorIndexOfAiSummary)) {
              _tmpAiSummary = null;
            } else {
              _tmpAiSummary = _cursor.getString(_cursorIndexOfAiSummary);
            }
            final String _tmpAiKeptJson;
            if (_cursor.isNull(_cursorIndexOfAiKeptJson)) {
              _tmpAiKeptJson = null;
            } else {
              _tmpAiKeptJson = _cursor.getString(_cursorIndexOfAiKeptJson);
            }
            final String _tmpAiAdjustJson;
            if (_cursor.isNull(_cursorIndexOfAiAdjustJson)) {
              _tmpAiAdjustJson = null;
            } else {
              _tmpAiAdjustJson = _cursor.getString(_cursorIndexOfAiAdjustJson);
            }
            final String _tmpAiGrindJson;
            if (_cursor.isNull(_cursorIndexOfAiGrindJson)) {
              _tmpAiGrindJson = null;
            } else {
              _tmpAiGrindJson = _cursor.getString(_cursorIndexOfAiGrindJson);
            }
            final long _tmpCreatedAtMillis;
            _tmpCreatedAtMillis = _cursor.getLong(_cursorIndexOfCreatedAtMillis);
            // Arguments are passed in the entity's constructor order, which matches the insert
            // column order; a column read into the wrong slot would go unnoticed at compile time
            // wherever the types match.
            _item = new ShotEntity(_tmpId,_tmpSessionId,_tmpBrewTemp,_tmpDoseIn,_tmpYieldOut,_tmpShotTime,_tmpPreInfUsed,_tmpPreInfSeconds,_tmpTasteNotes,_tmpStarRating,_tmpTasteChoicesJson,_tmpTagsJson,_tmpUsedAi,_tmpAiSummary,_tmpAiKeptJson,_tmpAiAdjustJson,_tmpAiGrindJson,_tmpCreatedAtMillis);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed and the query returned to its pool in the finally block, so both
          // happen even when a column lookup or a row mapping throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object bySession(final String sessionId,
      final Continuation<? super List<ShotEntity>> $completion) {
    // Returns every shot whose session_id equals the argument exactly, oldest first, with no
    // limit.
    final String _sql = "\n"
            + "        SELECT * FROM shots\n"
            + "        WHERE session_id = ?\n"
            + "        ORDER BY created_at ASC\n"
            + "        ";
    // One argument: the session id, bound as a string at index 1.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, sessionId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ShotEntity>>() {
      @Override
      @NonNull
      public List<ShotEntity> call() throws Exception {
        // The row mapping below is the same eighteen-column mapping as in recent, so any change to
        // one must be copied to the other.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "session_id");
          final int _cursorIndexOfBrewTemp = CursorUtil.getColumnIndexOrThrow(_cursor, "brew_temp");
          final int _cursorIndexOfDoseIn = CursorUtil.getColumnIndexOrThrow(_cursor, "dose_in");
          final int _cursorIndexOfYieldOut = CursorUtil.getColumnIndexOrThrow(_cursor, "yield_out");
          final int _cursorIndexOfShotTime = CursorUtil.getColumnIndexOrThrow(_cursor, "shot_time");
          final int _cursorIndexOfPreInfUsed = CursorUtil.getColumnIndexOrThrow(_cursor, "preinf_used");
          final int _cursorIndexOfPreInfSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "preinf_seconds");
          final int _cursorIndexOfTasteNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "taste_notes");
          final int _cursorIndexOfStarRating = CursorUtil.getColumnIndexOrThrow(_cursor, "star_rating");
          final int _cursorIndexOfTasteChoicesJson = CursorUtil.getColumnIndexOrThrow(_cursor, "taste_sliders_json");
          final int _cursorIndexOfTagsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "tags_json");
          final int _cursorIndexOfUsedAi = CursorUtil.getColumnIndexOrThrow(_cursor, "used_ai");
          final int _cursorIndexOfAiSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_summary");
          final int _cursorIndexOfAiKeptJson = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_kept_json");
          final int _cursorIndexOfAiAdjustJson = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_adjust_json");
          final int _cursorIndexOfAiGrindJson = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_grind_json");
          final int _cursorIndexOfCreatedAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          // An unknown session id gives an empty list.
          final List<ShotEntity> _result = new ArrayList<ShotEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ShotEntity _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpSessionId;
            _tmpSessionId = _cursor.getString(_cursorIndexOfSessionId);
            final double _tmpBrewTemp;
            _tmpBrewTemp = _cursor.getDouble(_cursorIndexOfBrewTemp);
            final double _tmpDoseIn;
            _tmpDoseIn = _cursor.getDouble(_cursorIndexOfDoseIn);
            final double _tmpYieldOut;
            _tmpYieldOut = _cursor.getDouble(_cursorIndexOfYieldOut);
            final double _tmpShotTime;
            _tmpShotTime = _cursor.getDouble(_cursorIndexOfShotTime);
            final Boolean _tmpPreInfUsed;
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfPreInfUsed)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfPreInfUsed);
            }
            // As in recent, NULL keeps preinf_used null and any non-zero value becomes true.
            _tmpPreInfUsed = _tmp == null ? null : _tmp != 0;
            final Double _tmpPreInfSeconds;
            if (_cursor.isNull(_cursorIndexOfPreInfSeconds)) {
              _tmpPreInfSeconds = null;
            } else {
              _tmpPreInfSeconds = _cursor.getDouble(_cursorIndexOfPreInfSeconds);
            }
            final String _tmpTasteNotes;
            if (_cursor.isNull(_cursorIndexOfTasteNotes)) {
              _tmpTasteNotes = null;
            } else {
              _tmpTasteNotes = _cursor.getString(_cursorIndexOfTasteNotes);
            }
            final int _tmpStarRating;
            _tmpStarRating = _cursor.getInt(_cursorIndexOfStarRating);
            final String _tmpTasteChoicesJson;
            _tmpTasteChoicesJson = _cursor.getString(_cursorIndexOfTasteChoicesJson);
            final String _tmpTagsJson;
            _tmpTagsJson = _cursor.getString(_cursorIndexOfTagsJson);
            final boolean _tmpUsedAi;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfUsedAi);
            _tmpUsedAi = _tmp_1 != 0;
            final String _tmpAiSummary;
            if (_cursor.isNull(_cursorIndexOfAiSummary)) {
              _tmpAiSummary = null;
            } else {
              _tmpAiSummary = _cursor.getString(_cursorIndexOfAiSummary);
            }
            final String _tmpAiKeptJson;
            if (_cursor.isNull(_cursorIndexOfAiKeptJson)) {
              _tmpAiKeptJson = null;
            } else {
              _tmpAiKeptJson = _cursor.getString(_cursorIndexOfAiKeptJson);
            }
            final String _tmpAiAdjustJson;
            if (_cursor.isNull(_cursorIndexOfAiAdjustJson)) {
              _tmpAiAdjustJson = null;
            } else {
              _tmpAiAdjustJson = _cursor.getString(_cursorIndexOfAiAdjustJson);
            }
            final String _tmpAiGrindJson;
            if (_cursor.isNull(_cursorIndexOfAiGrindJson)) {
              _tmpAiGrindJson = null;
            } else {
              _tmpAiGrindJson = _cursor.getString(_cursorIndexOfAiGrindJson);
            }
            final long _tmpCreatedAtMillis;
            _tmpCreatedAtMillis = _cursor.getLong(_cursorIndexOfCreatedAtMillis);
            // Each row becomes one ShotEntity, in ascending created_at order.
            _item = new ShotEntity(_tmpId,_tmpSessionId,_tmpBrewTemp,_tmpDoseIn,_tmpYieldOut,_tmpShotTime,_tmpPreInfUsed,_tmpPreInfSeconds,_tmpTasteNotes,_tmpStarRating,_tmpTasteChoicesJson,_tmpTagsJson,_tmpUsedAi,_tmpAiSummary,_tmpAiKeptJson,_tmpAiAdjustJson,_tmpAiGrindJson,_tmpCreatedAtMillis);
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

  @Override
  public Object shotWithSession(final String shotId,
      final Continuation<? super ShotWithSession> $completion) {
    // The session columns get a session_ prefix because shots.* already has id and created_at.
    // Without the alias, sessions.created_at would clash with the shot's own column and the
    // lookups by name would be ambiguous. Because the join is INNER, a shot whose session_id has
    // no matching session row returns no row.
    final String _sql = "\n"
            + "        SELECT shots.*,\n"
            + "               sessions.coffee_roaster AS session_coffee_roaster,\n"
            + "               sessions.coffee_name AS session_coffee_name,\n"
            + "               sessions.drink_type AS session_drink_type,\n"
            + "               sessions.created_at AS session_created_at,\n"
            + "               sessions.machine_class AS session_machine_class\n"
            + "        FROM shots\n"
            + "        INNER JOIN sessions ON shots.session_id = sessions.id\n"
            + "        WHERE shots.id = ?\n"
            + "        LIMIT 1\n"
            + "        ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The shot id fills the single WHERE placeholder; LIMIT 1 keeps at most one row.
    _statement.bindString(_argIndex, shotId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<ShotWithSession>() {
      @Override
      @Nullable
      public ShotWithSession call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "session_id");
          final int _cursorIndexOfBrewTemp = CursorUtil.getColumnIndexOrThrow(_cursor, "brew_temp");
          final int _cursorIndexOfDoseIn = CursorUtil.getColumnIndexOrThrow(_cursor, "dose_in");
          final int _cursorIndexOfYieldOut = CursorUtil.getColumnIndexOrThrow(_cursor, "yield_out");
          final int _cursorIndexOfShotTime = CursorUtil.getColumnIndexOrThrow(_cursor, "shot_time");
          final int _cursorIndexOfPreInfUsed = CursorUtil.getColumnIndexOrThrow(_cursor, "preinf_used");
          final int _cursorIndexOfPreInfSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "preinf_seconds");
          final int _cursorIndexOfTasteNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "taste_notes");
          final int _cursorIndexOfStarRating = CursorUtil.getColumnIndexOrThrow(_cursor, "star_rating");
          final int _cursorIndexOfTasteChoicesJson = CursorUtil.getColumnIndexOrThrow(_cursor, "taste_sliders_json");
          final int _cursorIndexOfTagsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "tags_json");
          final int _cursorIndexOfUsedAi = CursorUtil.getColumnIndexOrThrow(_cursor, "used_ai");
          final int _cursorIndexOfAiSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_summary");
          final int _cursorIndexOfAiKeptJson = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_kept_json");
          final int _cursorIndexOfAiAdjustJson = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_adjust_json");
          final int _cursorIndexOfAiGrindJson = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_grind_json");
          final int _cursorIndexOfCreatedAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          // These five lookups use the aliased session_ names, so they never resolve to the shot's
          // own columns.
          final int _cursorIndexOfCoffeeRoaster = CursorUtil.getColumnIndexOrThrow(_cursor, "session_coffee_roaster");
          final int _cursorIndexOfCoffeeName = CursorUtil.getColumnIndexOrThrow(_cursor, "session_coffee_name");
          final int _cursorIndexOfDrinkType = CursorUtil.getColumnIndexOrThrow(_cursor, "session_drink_type");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "session_created_at");
          final int _cursorIndexOfMachineClass = CursorUtil.getColumnIndexOrThrow(_cursor, "session_machine_class");
          final ShotWithSession _result;
          // moveToFirst returns false when the query matched nothing, which leads to the null
          // result below.
          if (_cursor.moveToFirst()) {
            final String _tmpCoffeeRoaster;
            _tmpCoffeeRoaster = _cursor.getString(_cursorIndexOfCoffeeRoaster);
            final String _tmpCoffeeName;
            _tmpCoffeeName = _cursor.getString(_cursorIndexOfCoffeeName);
            final String _tmpDrinkType;
            _tmpDrinkType = _cursor.getString(_cursorIndexOfDrinkType);
            final long _tmpCreatedAtMillis;
            // The session's creation time goes into _tmpCreatedAtMillis and then into
            // ShotWithSession. The shot's own creation time goes into _tmpCreatedAtMillis_1, so
            // mixing up the two variables would swap the timestamps.
            _tmpCreatedAtMillis = _cursor.getLong(_cursorIndexOfCreatedAt);
            final String _tmpMachineClass;
            _tmpMachineClass = _cursor.getString(_cursorIndexOfMachineClass);
            final ShotEntity _tmpShot;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpSessionId;
            _tmpSessionId = _cursor.getString(_cursorIndexOfSessionId);
            final double _tmpBrewTemp;
            _tmpBrewTemp = _cursor.getDouble(_cursorIndexOfBrewTemp);
            final double _tmpDoseIn;
            _tmpDoseIn = _cursor.getDouble(_cursorIndexOfDoseIn);
            final double _tmpYieldOut;
            _tmpYieldOut = _cursor.getDouble(_cursorIndexOfYieldOut);
            final double _tmpShotTime;
            _tmpShotTime = _cursor.getDouble(_cursorIndexOfShotTime);
            final Boolean _tmpPreInfUsed;
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfPreInfUsed)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfPreInfUsed);
            }
            _tmpPreInfUsed = _tmp == null ? null : _tmp != 0;
            final Double _tmpPreInfSeconds;
            if (_cursor.isNull(_cursorIndexOfPreInfSeconds)) {
              _tmpPreInfSeconds = null;
            } else {
              _tmpPreInfSeconds = _cursor.getDouble(_cursorIndexOfPreInfSeconds);
            }
            final String _tmpTasteNotes;
            if (_cursor.isNull(_cursorIndexOfTasteNotes)) {
              _tmpTasteNotes = null;
            } else {
              _tmpTasteNotes = _cursor.getString(_cursorIndexOfTasteNotes);
            }
            final int _tmpStarRating;
            _tmpStarRating = _cursor.getInt(_cursorIndexOfStarRating);
            final String _tmpTasteChoicesJson;
            _tmpTasteChoicesJson = _cursor.getString(_cursorIndexOfTasteChoicesJson);
            final String _tmpTagsJson;
            _tmpTagsJson = _cursor.getString(_cursorIndexOfTagsJson);
            final boolean _tmpUsedAi;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfUsedAi);
            _tmpUsedAi = _tmp_1 != 0;
            final String _tmpAiSummary;
            if (_cursor.isNull(_cursorIndexOfAiSummary)) {
              _tmpAiSummary = null;
            } else {
              _tmpAiSummary = _cursor.getString(_cursorIndexOfAiSummary);
            }
            final String _tmpAiKeptJson;
            if (_cursor.isNull(_cursorIndexOfAiKeptJson)) {
              _tmpAiKeptJson = null;
            } else {
              _tmpAiKeptJson = _cursor.getString(_cursorIndexOfAiKeptJson);
            }
            final String _tmpAiAdjustJson;
            if (_cursor.isNull(_cursorIndexOfAiAdjustJson)) {
              _tmpAiAdjustJson = null;
            } else {
              _tmpAiAdjustJson = _cursor.getString(_cursorIndexOfAiAdjustJson);
            }
            final String _tmpAiGrindJson;
            if (_cursor.isNull(_cursorIndexOfAiGrindJson)) {
              _tmpAiGrindJson = null;
            } else {
              _tmpAiGrindJson = _cursor.getString(_cursorIndexOfAiGrindJson);
            }
            final long _tmpCreatedAtMillis_1;
            // This is the shot's created_at column, kept apart from the session timestamp read
            // above.
            _tmpCreatedAtMillis_1 = _cursor.getLong(_cursorIndexOfCreatedAtMillis);
            _tmpShot = new ShotEntity(_tmpId,_tmpSessionId,_tmpBrewTemp,_tmpDoseIn,_tmpYieldOut,_tmpShotTime,_tmpPreInfUsed,_tmpPreInfSeconds,_tmpTasteNotes,_tmpStarRating,_tmpTasteChoicesJson,_tmpTagsJson,_tmpUsedAi,_tmpAiSummary,_tmpAiKeptJson,_tmpAiAdjustJson,_tmpAiGrindJson,_tmpCreatedAtMillis_1);
            // The session fields follow the shot in the wrapper's constructor order: roaster,
            // coffee name, drink type, session creation time and machine class.
            _result = new ShotWithSession(_tmpShot,_tmpCoffeeRoaster,_tmpCoffeeName,_tmpDrinkType,_tmpCreatedAtMillis,_tmpMachineClass);
          } else {
            // null covers both an unknown shot id and a shot whose session row is missing.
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

  @Override
  public Object recentWithSession(final int limit,
      final Continuation<? super List<RecentShotWithSession>> $completion) {
    // Same join and aliases as shotWithSession but with no session creation time. Rows are ordered
    // by the shot's created_at, newest first, and cut off at the limit. Shots without a matching
    // session are left out.
    final String _sql = "\n"
            + "        SELECT shots.*,\n"
            + "               sessions.coffee_roaster AS session_coffee_roaster,\n"
            + "               sessions.coffee_name AS session_coffee_name,\n"
            + "               sessions.drink_type AS session_drink_type,\n"
            + "               sessions.machine_class AS session_machine_class\n"
            + "        FROM shots\n"
            + "        INNER JOIN sessions ON shots.session_id = sessions.id\n"
            + "        ORDER BY shots.created_at DESC\n"
            + "        LIMIT ?\n"
            + "        ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // As in recent, 0 gives an empty list and a negative limit gives no limit.
    _statement.bindLong(_argIndex, limit);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<RecentShotWithSession>>() {
      @Override
      @NonNull
      public List<RecentShotWithSession> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "session_id");
          final int _cursorIndexOfBrewTemp = CursorUtil.getColumnIndexOrThrow(_cursor, "brew_temp");
          final int _cursorIndexOfDoseIn = CursorUtil.getColumnIndexOrThrow(_cursor, "dose_in");
          final int _cursorIndexOfYieldOut = CursorUtil.getColumnIndexOrThrow(_cursor, "yield_out");
          final int _cursorIndexOfShotTime = CursorUtil.getColumnIndexOrThrow(_cursor, "shot_time");
          final int _cursorIndexOfPreInfUsed = CursorUtil.getColumnIndexOrThrow(_cursor, "preinf_used");
          final int _cursorIndexOfPreInfSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "preinf_seconds");
          final int _cursorIndexOfTasteNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "taste_notes");
          final int _cursorIndexOfStarRating = CursorUtil.getColumnIndexOrThrow(_cursor, "star_rating");
          final int _cursorIndexOfTasteChoicesJson = CursorUtil.getColumnIndexOrThrow(_cursor, "taste_sliders_json");
          final int _cursorIndexOfTagsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "tags_json");
          final int _cursorIndexOfUsedAi = CursorUtil.getColumnIndexOrThrow(_cursor, "used_ai");
          final int _cursorIndexOfAiSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_summary");
          final int _cursorIndexOfAiKeptJson = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_kept_json");
          final int _cursorIndexOfAiAdjustJson = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_adjust_json");
          final int _cursorIndexOfAiGrindJson = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_grind_json");
          final int _cursorIndexOfCreatedAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfCoffeeRoaster = CursorUtil.getColumnIndexOrThrow(_cursor, "session_coffee_roaster");
          final int _cursorIndexOfCoffeeName = CursorUtil.getColumnIndexOrThrow(_cursor, "session_coffee_name");
          final int _cursorIndexOfDrinkType = CursorUtil.getColumnIndexOrThrow(_cursor, "session_drink_type");
          final int _cursorIndexOfMachineClass = CursorUtil.getColumnIndexOrThrow(_cursor, "session_machine_class");
          // One wrapper per joined row; an empty join result gives an empty list.
          final List<RecentShotWithSession> _result = new ArrayList<RecentShotWithSession>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final RecentShotWithSession _item;
            final String _tmpCoffeeRoaster;
            // Session details are read from the aliased columns before the shot's own columns.
            _tmpCoffeeRoaster = _cursor.getString(_cursorIndexOfCoffeeRoaster);
            final String _tmpCoffeeName;
            _tmpCoffeeName = _cursor.getString(_cursorIndexOfCoffeeName);
            final String _tmpDrinkType;
            _tmpDrinkType = _cursor.getString(_cursorIndexOfDrinkType);
            final String _tmpMachineClass;
            _tmpMachineClass = _cursor.getString(_cursorIndexOfMachineClass);
            final ShotEntity _tmpShot;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpSessionId;
            _tmpSessionId = _cursor.getString(_cursorIndexOfSessionId);
            final double _tmpBrewTemp;
            _tmpBrewTemp = _cursor.getDouble(_cursorIndexOfBrewTemp);
            final double _tmpDoseIn;
            _tmpDoseIn = _cursor.getDouble(_cursorIndexOfDoseIn);
            final double _tmpYieldOut;
            _tmpYieldOut = _cursor.getDouble(_cursorIndexOfYieldOut);
            final double _tmpShotTime;
            _tmpShotTime = _cursor.getDouble(_cursorIndexOfShotTime);
            final Boolean _tmpPreInfUsed;
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfPreInfUsed)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfPreInfUsed);
            }
            // Same three-state decoding of preinf_used as in every other read path.
            _tmpPreInfUsed = _tmp == null ? null : _tmp != 0;
            final Double _tmpPreInfSeconds;
            if (_cursor.isNull(_cursorIndexOfPreInfSeconds)) {
              _tmpPreInfSeconds = null;
            } else {
              _tmpPreInfSeconds = _cursor.getDouble(_cursorIndexOfPreInfSeconds);
            }
            final String _tmpTasteNotes;
            if (_cursor.isNull(_cursorIndexOfTasteNotes)) {
              _tmpTasteNotes = null;
            } else {
              _tmpTasteNotes = _cursor.getString(_cursorIndexOfTasteNotes);
            }
            final int _tmpStarRating;
            _tmpStarRating = _cursor.getInt(_cursorIndexOfStarRating);
            final String _tmpTasteChoicesJson;
            _tmpTasteChoicesJson = _cursor.getString(_cursorIndexOfTasteChoicesJson);
            final String _tmpTagsJson;
            _tmpTagsJson = _cursor.getString(_cursorIndexOfTagsJson);
            final boolean _tmpUsedAi;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfUsedAi);
            _tmpUsedAi = _tmp_1 != 0;
            final String _tmpAiSummary;
            if (_cursor.isNull(_cursorIndexOfAiSummary)) {
              _tmpAiSummary = null;
            } else {
              _tmpAiSummary = _cursor.getString(_cursorIndexOfAiSummary);
            }
            final String _tmpAiKeptJson;
            if (_cursor.isNull(_cursorIndexOfAiKeptJson)) {
              _tmpAiKeptJson = null;
            } else {
              _tmpAiKeptJson = _cursor.getString(_cursorIndexOfAiKeptJson);
            }
            final String _tmpAiAdjustJson;
            if (_cursor.isNull(_cursorIndexOfAiAdjustJson)) {
              _tmpAiAdjustJson = null;
            } else {
              _tmpAiAdjustJson = _cursor.getString(_cursorIndexOfAiAdjustJson);
            }
            final String _tmpAiGrindJson;
            if (_cursor.isNull(_cursorIndexOfAiGrindJson)) {
              _tmpAiGrindJson = null;
            } else {
              _tmpAiGrindJson = _cursor.getString(_cursorIndexOfAiGrindJson);
            }
            final long _tmpCreatedAtMillis;
            _tmpCreatedAtMillis = _cursor.getLong(_cursorIndexOfCreatedAtMillis);
            // The shot entity is built exactly as in recent, from the unprefixed shots.* columns.
            _tmpShot = new ShotEntity(_tmpId,_tmpSessionId,_tmpBrewTemp,_tmpDoseIn,_tmpYieldOut,_tmpShotTime,_tmpPreInfUsed,_tmpPreInfSeconds,_tmpTasteNotes,_tmpStarRating,_tmpTasteChoicesJson,_tmpTagsJson,_tmpUsedAi,_tmpAiSummary,_tmpAiKeptJson,_tmpAiAdjustJson,_tmpAiGrindJson,_tmpCreatedAtMillis);
            // RecentShotWithSession takes no session timestamp, matching the four session columns
            // that this query selects.
            _item = new RecentShotWithSession(_tmpShot,_tmpCoffeeRoaster,_tmpCoffeeName,_tmpDrinkType,_tmpMachineClass);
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

  @Override
  public Object shotIdsForCase(final String roaster, final String coffee,
      final Continuation<? super List<String>> $completion) {
    // Returns the ids of all shots whose session matches both the roaster and the coffee name.
    // Both conditions must hold, and with no ORDER BY the order of the ids is not fixed.
    final String _sql = "\n"
            + "        SELECT shots.id\n"
            + "        FROM shots\n"
            + "        INNER JOIN sessions ON shots.session_id = sessions.id\n"
            + "        WHERE sessions.coffee_roaster = ?\n"
            + "          AND sessions.coffee_name = ?\n"
            + "        ";
    // Two arguments: the roaster at index 1 and the coffee name at index 2, bound in the order the
    // placeholders appear.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, roaster);
    _argIndex = 2;
    _statement.bindString(_argIndex, coffee);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<String>>() {
      @Override
      @NonNull
      public List<String> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _item;
            // Index 0 is shots.id, the only selected column, so the column is read by position
            // rather than looked up by name.
            _item = _cursor.getString(0);
            _result.add(_item);
          }
          // No matching sessions, or matching sessions without shots, give an empty list.
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteShots(final List<String> shotIds,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The SQL is built for each call because the number of placeholders follows the list size.
        // For example, ids ["a","b","c"] give "DELETE FROM shots WHERE id IN (?,?,?)" with a, b
        // and c bound at indexes 1 to 3.
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM shots WHERE id IN (");
        final int _inputSize = shotIds.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // The statement is compiled directly rather than through a shared holder, because its text
        // changes with the number of ids.
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        // Ids are bound in list order starting at index 1; a repeated id fills two placeholders
        // but its row is deleted only once.
        for (String _item : shotIds) {
          _stmt.bindString(_argIndex, _item);
          _argIndex++;
        }
        // All the listed rows are removed in one transaction, so a failure during the delete rolls
        // back the whole batch.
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

  // Returns an empty list because every column is stored as a plain SQLite text, integer or real
  // value, so the DAO needs no type converters.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
