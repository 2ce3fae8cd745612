/*
 * Reads and writes rows of the SQLite table profiles through Room, mapping each row's seven
 * columns to and from ProfileEntity. Writes go through two reusable statements built in the
 * constructor, an insert-or-replace and a delete by eventId, and each write runs in its own
 * transaction. Each read acquires a pooled RoomSQLiteQuery, binds its argument, and passes a
 * Callable to Room's RxJava or coroutine helpers. The Observable and Flow variants re-run that
 * Callable whenever Room reports a change to profiles, so writes made through insertProfile or
 * deleteProfile reach live subscribers. The groups column is the only converted value: one shared
 * converter turns it from List<Long> into text and back.
 */
package com.allenex.syrefen.profile.data;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/**
 * Every field is assigned once in the constructor and never reassigned, so all query methods share
 * the same adapters and converter.
 */
@SuppressWarnings("all")
public final class ProfileDaoImpl implements ProfileEntityDao {
  /**
   * Every method opens transactions, runs queries and registers table observers through this
   * database.
   */
  private final RoomDatabase database;

  /**
   * Binds one ProfileEntity per insert to the seven placeholders of the INSERT OR REPLACE
   * statement.
   */
  private final EntityInsertionAdapter<ProfileEntity> insertionAdapter;

  /**
   * The insert binding and every row mapper share this one converter. Groups are written with
   * toDbString and read back with toGroupIds on the same object.
   */
  private final ProfileEntity.GroupIdsConverter converter = new ProfileEntity.GroupIdsConverter();

  /**
   * Wraps a compiled delete statement for reuse. Every acquire must be paired with a release so
   * that the next caller can get the statement again.
   */
  private final SharedSQLiteStatement deleteAdapter;

  public ProfileDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<ProfileEntity>(database) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a row that collides with an existing primary or unique key deletes that
        // row and takes its place, so inserting the same profile again overwrites it instead of
        // failing. The placeholder order must match the bind indexes below: id is 1 and
        // chatPassword is 7.
        return "INSERT OR REPLACE INTO `profiles` (`id`,`externalId`,`eventId`,`personalInfo`,`personalInfoRichText`,`groups`,`chatPassword`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ProfileEntity value) {
        // The three numeric values are primitives, so they are bound directly without a null
        // check.
        stmt.bindLong(1, value.getProfileId());
        stmt.bindLong(2, value.getExternalId());
        stmt.bindLong(3, value.getEventId());
        // Android's SQLite bindString rejects null. Each nullable string is therefore checked, and
        // a null is stored as SQL NULL through bindNull.
        if (value.getPersonalInfo() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPersonalInfo());
        }
        if (value.getPersonalInfoRichText() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPersonalInfoRichText());
        }
        final String _tmp;
        // Groups are stored in a single text column. The converter builds that text, and a null
        // result from it is stored as NULL.
        _tmp = converter.toDbString(value.getGroups());
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp);
        }
        if (value.getChatPassword() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getChatPassword());
        }
      }
    };
    // Only the query text is supplied here. SharedSQLiteStatement compiles it when it is first
    // acquired and reuses it afterwards.
    this.deleteAdapter = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final StringBuilder stringBuilder = new StringBuilder();
        // The newlines and spaces are plain whitespace to SQLite. The statement runs as delete
        // from profiles where eventId = ?.
        stringBuilder.append("\n");
        stringBuilder.append("    delete from profiles\n");
        stringBuilder.append("    where eventId = ?\n");
        stringBuilder.append("    ");
        return stringBuilder.toString();
      }
    };
  }

  @Override
  public void insertProfile(final ProfileEntity profileEntity) {
    // Room throws here if the call comes from inside a suspending coroutine transaction, where
    // this blocking transaction API must not be used.
    this.database.assertNotSuspendingTransaction();
    // The insert is committed only if setTransactionSuccessful is reached. If the insert throws,
    // endTransaction rolls it back.
    this.database.beginTransaction();
    try {
      // Acquires the insert statement, binds profileEntity and executes it. A null profileEntity
      // fails inside bind and the transaction rolls back.
      insertionAdapter.insert(profileEntity);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void deleteProfile(final long eventId) {
    this.database.assertNotSuspendingTransaction();
    // The argument is bound before the transaction opens. The statement is released in the finally
    // block, so it goes back for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = deleteAdapter.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, eventId);
    this.database.beginTransaction();
    try {
      // executeUpdateDelete returns the number of removed rows, and that count is ignored here.
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      deleteAdapter.release(_stmt);
    }
  }

  @Override
  public Single<List<ProfileEntity>> getAllProfiles() {
    // The query has no ORDER BY, so the rows come back in whatever order SQLite returns them.
    final String _sql = "\n    select *\n    from profiles\n    ";
    // The zero means this pooled query needs no bound arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // createSingle runs the query once for each subscription and does not watch the table for
    // changes. The list it emits is never null; it is empty when the table has no rows.
    return RxRoom.createSingle(new Callable<List<ProfileEntity>>() {
      @Override
      public List<ProfileEntity> call() throws Exception {
        // Passing false skips copying the cursor into memory, and null means there is no
        // cancellation signal.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Column positions are looked up by name once, before the loop. A missing column throws
          // instead of reading the wrong slot.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfExternalId = CursorUtil.getColumnIndexOrThrow(_cursor, "externalId");
          final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "eventId");
          final int _cursorIndexOfPersonalInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "personalInfo");
          final int _cursorIndexOfPersonalInfoRichText = CursorUtil.getColumnIndexOrThrow(_cursor, "personalInfoRichText");
          final int _cursorIndexOfGroups = CursorUtil.getColumnIndexOrThrow(_cursor, "groups");
          final int _cursorIndexOfChatPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "chatPassword");
          // The list is presized to the row count so that adding rows never makes it grow.
          final List<ProfileEntity> _result = new ArrayList<ProfileEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ProfileEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpExternalId;
            _tmpExternalId = _cursor.getLong(_cursorIndexOfExternalId);
            final long _tmpEventId;
            _tmpEventId = _cursor.getLong(_cursorIndexOfEventId);
            final String _tmpPersonalInfo;
            _tmpPersonalInfo = _cursor.getString(_cursorIndexOfPersonalInfo);
            final String _tmpPersonalInfoRichText;
            _tmpPersonalInfoRichText = _cursor.getString(_cursorIndexOfPersonalInfoRichText);
            final List<Long> _tmpGroups;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfGroups);
            // The converter turns the stored text, which may be NULL, back into the list of group
            // ids.
            _tmpGroups = converter.toGroupIds(_tmp);
            final String _tmpChatPassword;
            _tmpChatPassword = _cursor.getString(_cursorIndexOfChatPassword);
            // The constructor arguments follow the insert's column order, with id first and
            // chatPassword last.
            _item = new ProfileEntity(_tmpId,_tmpExternalId,_tmpEventId,_tmpPersonalInfo,_tmpPersonalInfoRichText,_tmpGroups,_tmpChatPassword);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed on every path, including when a column lookup or the conversion
          // throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Observable<ProfileEntity> observeProfile(final long eventId) {
    // If the event has several rows, limit 1 picks whichever comes first, and no ORDER BY fixes
    // which one that is.
    final String _sql = "\n    select *\n    from profiles\n    where eventId = ?\n    limit 1\n    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, eventId);
    // Passing false means no surrounding transaction. The table array registers with Room's
    // invalidation tracker, so a write to profiles for any event triggers a new query.
    return RxRoom.createObservable(database, false, new String[] {"profiles"}, new Callable<ProfileEntity>() {
      @Override
      public ProfileEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfExternalId = CursorUtil.getColumnIndexOrThrow(_cursor, "externalId");
          final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "eventId");
          final int _cursorIndexOfPersonalInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "personalInfo");
          final int _cursorIndexOfPersonalInfoRichText = CursorUtil.getColumnIndexOrThrow(_cursor, "personalInfoRichText");
          final int _cursorIndexOfGroups = CursorUtil.getColumnIndexOrThrow(_cursor, "groups");
          final int _cursorIndexOfChatPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "chatPassword");
          final ProfileEntity _result;
          // When no row matches, call returns null. RxRoom wraps call in a Maybe, and an empty
          // Maybe emits no item, so subscribers get nothing until a matching row appears.
          if(_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpExternalId;
            _tmpExternalId = _cursor.getLong(_cursorIndexOfExternalId);
            final long _tmpEventId;
            _tmpEventId = _cursor.getLong(_cursorIndexOfEventId);
            final String _tmpPersonalInfo;
            _tmpPersonalInfo = _cursor.getString(_cursorIndexOfPersonalInfo);
            final String _tmpPersonalInfoRichText;
            _tmpPersonalInfoRichText = _cursor.getString(_cursorIndexOfPersonalInfoRichText);
            final List<Long> _tmpGroups;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfGroups);
            _tmpGroups = converter.toGroupIds(_tmp);
            final String _tmpChatPassword;
            _tmpChatPassword = _cursor.getString(_cursorIndexOfChatPassword);
            _result = new ProfileEntity(_tmpId,_tmpExternalId,_tmpEventId,_tmpPersonalInfo,_tmpPersonalInfoRichText,_tmpGroups,_tmpChatPassword);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flow<Long> observeIdByEvent(final long eventId) {
    // This selects one id. The Flow emits the id of some profile of the
    // event, or null when the event has none.
    final String _sql = "\n    select id\n    from profiles\n    where eventId = ?\n    limit 1\n    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, eventId);
    // createFlow runs call once at collection start and again after each change to profiles,
    // always with the same bound statement.
    return CoroutinesRoom.createFlow(database, false, new String[] {"profiles"}, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final Long _result;
          if (_cursor.moveToFirst()) {
            final Long _tmp;
            // Column 0 is the only selected column. Checking isNull first keeps a NULL value as
            // null instead of turning it into a number.
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flow<ProfileEntity> streamProfile(final long eventId) {
    // Uses the same query and row mapping as observeProfile, but delivers through a coroutine Flow
    // instead of an RxJava Observable.
    final String _sql = "\n    select *\n    from profiles\n    where eventId = ?\n    limit 1\n    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, eventId);
    // When nothing matches, call returns null and createFlow passes that value on, so collectors
    // see null while the event has no profile.
    return CoroutinesRoom.createFlow(database, false, new String[] {"profiles"}, new Callable<ProfileEntity>() {
      @Override
      public ProfileEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfExternalId = CursorUtil.getColumnIndexOrThrow(_cursor, "externalId");
          final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "eventId");
          final int _cursorIndexOfPersonalInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "personalInfo");
          final int _cursorIndexOfPersonalInfoRichText = CursorUtil.getColumnIndexOrThrow(_cursor, "personalInfoRichText");
          final int _cursorIndexOfGroups = CursorUtil.getColumnIndexOrThrow(_cursor, "groups");
          final int _cursorIndexOfChatPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "chatPassword");
          final ProfileEntity _result;
          if(_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpExternalId;
            _tmpExternalId = _cursor.getLong(_cursorIndexOfExternalId);
            final long _tmpEventId;
            _tmpEventId = _cursor.getLong(_cursorIndexOfEventId);
            final String _tmpPersonalInfo;
            _tmpPersonalInfo = _cursor.getString(_cursorIndexOfPersonalInfo);
            final String _tmpPersonalInfoRichText;
            _tmpPersonalInfoRichText = _cursor.getString(_cursorIndexOfPersonalInfoRichText);
            final List<Long> _tmpGroups;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfGroups);
            _tmpGroups = converter.toGroupIds(_tmp);
            final String _tmpChatPassword;
            _tmpChatPassword = _cursor.getString(_cursorIndexOfChatPassword);
            _result = new ProfileEntity(_tmpId,_tmpExternalId,_tmpEventId,_tmpPersonalInfo,_tmpPersonalInfoRichText,_tmpGroups,_tmpChatPassword);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query is released only when the Callable is garbage-collected, because each
        // emission of the Flow reuses it.
        _statement.release();
      }
    });
  }

  @Override
  public Object idByEventSuspend(final long eventId,
      final Continuation<? super Long> continuation) {
    // This Java form of a Kotlin suspend function returns either the id or Kotlin's suspended
    // marker, and it delivers a later result through continuation.
    final String _sql = "\n    select id\n    from profiles\n    where eventId = ?\n    limit 1\n    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, eventId);
    // execute runs the Callable once and does not watch the table, and false means no surrounding
    // transaction.
    return CoroutinesRoom.execute(database, false, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final Long _result;
          if (_cursor.moveToFirst()) {
            final Long _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // The query runs only once, so the pooled statement is released right after use instead
          // of in finalize.
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Maybe<ProfileEntity> findProfile(final long eventId) {
    // Performs a one-shot lookup by eventId that does not react to later table changes.
    final String _sql = "\n    select *\n    from profiles\n    where eventId = ?\n    limit 1\n    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, eventId);
    // Maybe.fromCallable completes empty when call returns null, so a missing row means onComplete
    // without onSuccess. call runs on the subscribing thread, so the subscriber chooses the
    // scheduler.
    return Maybe.fromCallable(new Callable<ProfileEntity>() {
      @Override
      public ProfileEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfExternalId = CursorUtil.getColumnIndexOrThrow(_cursor, "externalId");
          final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "eventId");
          final int _cursorIndexOfPersonalInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "personalInfo");
          final int _cursorIndexOfPersonalInfoRichText = CursorUtil.getColumnIndexOrThrow(_cursor, "personalInfoRichText");
          final int _cursorIndexOfGroups = CursorUtil.getColumnIndexOrThrow(_cursor, "groups");
          final int _cursorIndexOfChatPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "chatPassword");
          final ProfileEntity _result;
          if(_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpExternalId;
            _tmpExternalId = _cursor.getLong(_cursorIndexOfExternalId);
            final long _tmpEventId;
            _tmpEventId = _cursor.getLong(_cursorIndexOfEventId);
            final String _tmpPersonalInfo;
            _tmpPersonalInfo = _cursor.getString(_cursorIndexOfPersonalInfo);
            final String _tmpPersonalInfoRichText;
            _tmpPersonalInfoRichText = _cursor.getString(_cursorIndexOfPersonalInfoRichText);
            final List<Long> _tmpGroups;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfGroups);
            _tmpGroups = converter.toGroupIds(_tmp);
            final String _tmpChatPassword;
            _tmpChatPassword = _cursor.getString(_cursorIndexOfChatPassword);
            _result = new ProfileEntity(_tmpId,_tmpExternalId,_tmpEventId,_tmpPersonalInfo,_tmpPersonalInfoRichText,_tmpGroups,_tmpChatPassword);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The query is released only after garbage collection, because the Maybe can be subscribed
        // again and call then reuses the bound query.
        _statement.release();
      }
    });
  }

  @Override
  public Maybe<ProfileEntity> findProfileById(final long id) {
    // Matches the id column instead of eventId. Otherwise the mapping and the empty Maybe on no
    // match are the same as in findProfile.
    final String _sql = "\n    select *\n    from profiles\n    where id = ?\n    limit 1\n    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The query's only placeholder receives id, which is compared against the id column rather
    // than against an event.
    _statement.bindLong(_argIndex, id);
    return Maybe.fromCallable(new Callable<ProfileEntity>() {
      @Override
      public ProfileEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfExternalId = CursorUtil.getColumnIndexOrThrow(_cursor, "externalId");
          final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "eventId");
          final int _cursorIndexOfPersonalInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "personalInfo");
          final int _cursorIndexOfPersonalInfoRichText = CursorUtil.getColumnIndexOrThrow(_cursor, "personalInfoRichText");
          final int _cursorIndexOfGroups = CursorUtil.getColumnIndexOrThrow(_cursor, "groups");
          final int _cursorIndexOfChatPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "chatPassword");
          final ProfileEntity _result;
          if(_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpExternalId;
            _tmpExternalId = _cursor.getLong(_cursorIndexOfExternalId);
            final long _tmpEventId;
            _tmpEventId = _cursor.getLong(_cursorIndexOfEventId);
            final String _tmpPersonalInfo;
            _tmpPersonalInfo = _cursor.getString(_cursorIndexOfPersonalInfo);
            final String _tmpPersonalInfoRichText;
            _tmpPersonalInfoRichText = _cursor.getString(_cursorIndexOfPersonalInfoRichText);
            final List<Long> _tmpGroups;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfGroups);
            _tmpGroups = converter.toGroupIds(_tmp);
            final String _tmpChatPassword;
            _tmpChatPassword = _cursor.getString(_cursorIndexOfChatPassword);
            _result = new ProfileEntity(_tmpId,_tmpExternalId,_tmpEventId,_tmpPersonalInfo,_tmpPersonalInfoRichText,_tmpGroups,_tmpChatPassword);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query is released when the Callable is garbage-collected, because each
        // re-subscription runs call with the same bound id.
        _statement.release();
      }
    });
  }

  @Override
  public Observable<List<ProfileEntity>> observeAllProfiles() {
    final String _sql = "\n    select *\n    from profiles\n    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Emits a fresh full list after each change to profiles. An empty table still produces an
    // item, because the list itself is never null.
    return RxRoom.createObservable(database, false, new String[] {"profiles"}, new Callable<List<ProfileEntity>>() {
      @Override
      public List<ProfileEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfExternalId = CursorUtil.getColumnIndexOrThrow(_cursor, "externalId");
          final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "eventId");
          final int _cursorIndexOfPersonalInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "personalInfo");
          final int _cursorIndexOfPersonalInfoRichText = CursorUtil.getColumnIndexOrThrow(_cursor, "personalInfoRichText");
          final int _cursorIndexOfGroups = CursorUtil.getColumnIndexOrThrow(_cursor, "groups");
          final int _cursorIndexOfChatPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "chatPassword");
          // Each re-run builds a new list, so earlier emissions are never modified afterwards.
          final List<ProfileEntity> _result = new ArrayList<ProfileEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ProfileEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpExternalId;
            _tmpExternalId = _cursor.getLong(_cursorIndexOfExternalId);
            final long _tmpEventId;
            _tmpEventId = _cursor.getLong(_cursorIndexOfEventId);
            final String _tmpPersonalInfo;
            _tmpPersonalInfo = _cursor.getString(_cursorIndexOfPersonalInfo);
            final String _tmpPersonalInfoRichText;
            _tmpPersonalInfoRichText = _cursor.getString(_cursorIndexOfPersonalInfoRichText);
            final List<Long> _tmpGroups;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfGroups);
            _tmpGroups = converter.toGroupIds(_tmp);
            final String _tmpChatPassword;
            _tmpChatPassword = _cursor.getString(_cursorIndexOfChatPassword);
            _item = new ProfileEntity(_tmpId,_tmpExternalId,_tmpEventId,_tmpPersonalInfo,_tmpPersonalInfoRichText,_tmpGroups,_tmpChatPassword);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The query takes no arguments, but it stays acquired for every re-run until garbage
        // collection reclaims the Callable.
        _statement.release();
      }
    });
  }

  @Override
  public Observable<Long> idByEvent(final long eventId) {
    // This selects one id. The Observable emits the id of some profile
    // of the event, or null when the event has none.
    final String _sql = "\n    select id\n    from profiles\n    where eventId = ?\n    limit 1\n    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, eventId);
    // Any write to profiles, even for another event, runs this single-id query again.
    return RxRoom.createObservable(database, false, new String[] {"profiles"}, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final Long _result;
          if (_cursor.moveToFirst()) {
            final Long _tmp;
            // Column 0 holds the selected id. Checking isNull first keeps a NULL as null instead
            // of reading it as a number.
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The query is released only at garbage collection, because each re-run reuses the bound
        // eventId.
        _statement.release();
      }
    });
  }

  @Override
  public Observable<Integer> countProfiles(final long eventId) {
    // count(*) always returns exactly one non-null row. This emits the number of profile rows for
    // the event, and 0 when there are none, so the null branches below never run.
    final String _sql = "\n    select count(*)\n    from profiles\n    where eventId = ?\n    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, eventId);
    // A write to profiles for any event runs the count again, so the same number can be emitted
    // several times in a row.
    return RxRoom.createObservable(database, false, new String[] {"profiles"}, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              // The count is read as an int from column 0, the only column this query selects.
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The query is released only at garbage collection, because every re-count reuses the
        // bound eventId.
        _statement.release();
      }
    });
  }
}
