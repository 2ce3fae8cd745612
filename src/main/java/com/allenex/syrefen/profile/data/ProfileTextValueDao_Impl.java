/*
 * Implements ProfileTextValueDao with Room: each call becomes SQL against the profileTextValues
 * table through the RoomDatabase given to the constructor. Writes go through one insertion adapter
 * or one of three reusable shared statements. Each statement is acquired, bound, executed inside a
 * database transaction and then released. Reads bind a RoomSQLiteQuery up front and wrap the
 * cursor mapping in a Callable that RxJava runs on subscription. The observable variant re-runs
 * that Callable whenever Room reports a write to the table. Rows map both ways between columns and
 * ProfileTextValue, with hiddenByUser kept as the integer 1 or 0.
 */
package com.allenex.syrefen.profile.data;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * The ProfileTextValueDao implementation on top of Room.
 *
 * Room takes care of reading and writing to the database.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ProfileTextValueDao_Impl implements ProfileTextValueDao {
    // Every method here runs its SQL, transactions and invalidation tracking through this one
    // database, and the statement holders below are bound to it as well.
    private final RoomDatabase database;

    // Batch writer for rows. Its insert(list) binds and executes the same compiled statement once
    // per element.
    private final EntityInsertionAdapter<ProfileTextValue> insertionAdapter;

    // Reusable statement behind updateTextValue. It must be acquired before binding and released
    // afterwards, which the method's finally block does.
    private final SharedSQLiteStatement updateValueStatement;

    // Reusable statement behind deleteTextValue, keyed by profile and field.
    private final SharedSQLiteStatement deleteByFieldIdStatement;

    // Reusable statement behind deleteByProfileId, keyed by profile only.
    private final SharedSQLiteStatement deleteByProfileIdStatement;

    // Only builds the statement holders; no SQL runs here. Room compiles each query text the first
    // time its statement is acquired, so a syntax error in one surfaces on first use, not at
    // construction.
    public ProfileTextValueDao_Impl(RoomDatabase database) {
        this.database = database;
        insertionAdapter = new EntityInsertionAdapter<ProfileTextValue>(database) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE deletes any existing row with the same primary key and stores
                // the new one. Per the schema in ProfilesDatabase_Impl, that key is profileId plus
                // fieldId. Inserting the same pair twice therefore leaves one row holding the
                // later type, value and flag.
                return "INSERT OR REPLACE INTO `profileTextValues` (`profileId`,`fieldId`,`type`,`value`,`hiddenByUser`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ProfileTextValue value) {
                // Bind positions 1 to 5 must follow the column list in createQuery. Reordering
                // either side alone would write values into the wrong columns.
                stmt.bindLong(1, value.getProfileId());
                // A null string is bound as SQL NULL. The table declares fieldId, type and value
                // NOT NULL with no default, so such a row makes the insert fail with a constraint
                // error instead of being stored.
                if (value.getFieldId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getFieldId());
                }
                if (value.getType() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getType());
                }
                if (value.getValue() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getValue());
                }
                // Stored as 1 for true and 0 for false. The readers below turn any non-zero value
                // back into true.
                stmt.bindLong(5, value.isHiddenByUser() ? 1 : 0);
            }
        };
        this.updateValueStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Changes only the value column of an existing row, so type and hiddenByUser stay
                // as they were. When no row matches the pair, zero rows change and nothing is
                // inserted.
                return "\n"
                        + "    update profileTextValues \n"
                        + "    set value = ?\n"
                        + "    where profileId = ?\n"
                        + "    and fieldId = ?\n"
                        + "  ";
            }
        };
        this.deleteByFieldIdStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Removes at most one row, since profileId and fieldId together form the primary
                // key.
                return "\n"
                        + "    delete from profileTextValues\n"
                        + "    where profileId = ?\n"
                        + "    and fieldId = ?\n"
                        + "  ";
            }
        };
        this.deleteByProfileIdStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Removes every row for the profile, however many fields it has.
                return "\n"
                        + "    delete from profileTextValues\n"
                        + "    where profileId = ?\n"
                        + "  ";
            }
        };
    }

    // An empty list inserts nothing but still opens and commits a transaction. Because all rows
    // share one transaction, a failure on the third of five rows also rolls back the first two.
    @Override
    public void insertAll(List<ProfileTextValue> textValues) {
        // setTransactionSuccessful() is reached only if the insert returns without throwing.
        // endTransaction() runs either way.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            insertionAdapter.insert(textValues);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void replaceTextValues(long profileId, List<ProfileTextValue> textValues) {
        // replaceTextValues runs entirely between beginTransaction() and endTransaction().
        // setTransactionSuccessful() is reached only if it returns normally.
        database.beginTransaction();
        try {
            // The interface's default body receives this DAO, so any DAO calls it makes run inside
            // the transaction opened above. Android SQLite transactions nest: an inner
            // endTransaction does not commit, and everything commits or rolls back when the outer
            // one ends.
            ProfileTextValueDao.DefaultImpls.replaceTextValues(ProfileTextValueDao_Impl.this, profileId, textValues);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void updateTextValue(long profileId, String fieldId, String value) {
        database.assertNotSuspendingTransaction();
        // The shared statement is bound before beginTransaction() and handed back through
        // release(stmt) in the finally block. It is handed back even if the update throws, after
        // endTransaction() has run.
        SupportSQLiteStatement stmt = updateValueStatement.acquire();
        // The value goes to parameter 1 and the key pair to 2 and 3, following the order of the ?
        // marks in the update text. A null value is bound as NULL, which the NOT NULL value column
        // rejects.
        if (value == null) {
            stmt.bindNull(1);
        } else {
            stmt.bindString(1, value);
        }
        stmt.bindLong(2, profileId);
        if (fieldId == null) {
            stmt.bindNull(3);
        } else {
            stmt.bindString(3, fieldId);
        }
        database.beginTransaction();
        try {
            // The affected-row count is discarded, so the caller cannot tell whether a row
            // existed.
            stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            updateValueStatement.release(stmt);
        }
    }

    @Override
    public void deleteTextValue(long profileId, String fieldId) {
        database.assertNotSuspendingTransaction();
        // Same acquire, bind, execute, release order as updateTextValue. The statement is bound
        // before the transaction starts.
        SupportSQLiteStatement stmt = deleteByFieldIdStatement.acquire();
        stmt.bindLong(1, profileId);
        if (fieldId == null) {
            stmt.bindNull(2);
        } else {
            stmt.bindString(2, fieldId);
        }
        database.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteByFieldIdStatement.release(stmt);
        }
    }

    @Override
    public void deleteByProfileId(long profileId) {
        database.assertNotSuspendingTransaction();
        SupportSQLiteStatement stmt = deleteByProfileIdStatement.acquire();
        stmt.bindLong(1, profileId);
        database.beginTransaction();
        try {
            // Deletes zero rows without error when the profile has no values.
            stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteByProfileIdStatement.release(stmt);
        }
    }

    @Override
    public Observable<List<ProfileTextValue>> observeTextValues(long profileId,
            Set<String> fieldIds) {
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("\n");
        _stringBuilder.append("    select ");
        _stringBuilder.append("*");
        _stringBuilder.append(" from profileTextValues ");
        _stringBuilder.append("\n");
        _stringBuilder.append("    where profileId = ");
        _stringBuilder.append("?");
        _stringBuilder.append("\n");
        _stringBuilder.append("    and fieldId in (");
        // Example: with fieldIds {"name", "city"}, the text ends with "fieldId in (?,?)" and
        // _argCount is 3. profileId goes to index 1, then the two ids go to 2 and 3 in the set's
        // iteration order, which does not matter for IN. An empty set gives "in ()", which SQLite
        // accepts and matches nothing, so the observable emits empty lists.
        final int _inputSize = fieldIds.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        _stringBuilder.append("\n");
        _stringBuilder.append("  ");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 1 + _inputSize;
        // The argument count must cover the highest index bound below, or binding would go past
        // the query's slots.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, profileId);
        _argIndex = 2;
        for (String _item : fieldIds) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        // Nothing runs until subscription. RxRoom runs the callable for the first emission and
        // again each time the invalidation tracker reports a write to profileTextValues, so writes
        // made through Room to that table push a fresh list. The false argument means the query is
        // not wrapped in a transaction.
        return RxRoom.createObservable(database, false, new String[]{"profileTextValues"},
                new Callable<List<ProfileTextValue>>() {
                    // _statement.release() runs only when this callable is finalized, not after each
                    // call(). The bound statement therefore stays available for repeated calls.
                    @Override
                    protected void finalize() {
                        _statement.release();
                    }

                    @Override
                    public List<ProfileTextValue> call() {
                        // The false argument skips copying the cursor, and null passes no
                        // cancellation signal. The cursor is closed in finally even if mapping
                        // throws.
                        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                        try {
                            // Column indexes are looked up by name once per run, not per row.
                            // getColumnIndexOrThrow throws if a column is absent from the result.
                            final int _cursorIndexOfProfileId = CursorUtil.getColumnIndexOrThrow(_cursor, "profileId");
                            final int _cursorIndexOfFieldId = CursorUtil.getColumnIndexOrThrow(_cursor, "fieldId");
                            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                            final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
                            final int _cursorIndexOfHiddenByUser = CursorUtil.getColumnIndexOrThrow(_cursor, "hiddenByUser");
                            // Presized to the row count, so adding rows never grows the list.
                            final List<ProfileTextValue> _result = new ArrayList<ProfileTextValue>(_cursor.getCount());
                            while(_cursor.moveToNext()) {
                                final ProfileTextValue _item_1;
                                final long _tmpProfileId;
                                _tmpProfileId = _cursor.getLong(_cursorIndexOfProfileId);
                                final String _tmpFieldId;
                                _tmpFieldId = _cursor.getString(_cursorIndexOfFieldId);
                                final String _tmpType;
                                _tmpType = _cursor.getString(_cursorIndexOfType);
                                final String _tmpValue;
                                _tmpValue = _cursor.getString(_cursorIndexOfValue);
                                final boolean _tmpHiddenByUser;
                                final int _tmp;
                                _tmp = _cursor.getInt(_cursorIndexOfHiddenByUser);
                                // Any non-zero integer reads as true, so a stored 2 also comes
                                // back as hidden.
                                _tmpHiddenByUser = _tmp != 0;
                                _item_1 = new ProfileTextValue(_tmpProfileId,_tmpFieldId,_tmpType,_tmpValue,_tmpHiddenByUser);
                                _result.add(_item_1);
                            }
                            return _result;
                        } finally {
                            _cursor.close();
                        }
                    }
                });
    }

    @Override
    public Maybe<ProfileTextValue> findTextValue(long profileId, String fieldId) {
        final String _sql = "\n"
                + "    select * from profileTextValues \n"
                + "    where profileId = ?\n"
                + "    and fieldId = ?\n"
                + "  ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        _statement.bindLong(1, profileId);
        if (fieldId == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindString(2, fieldId);
        }
        // Maybe.fromCallable completes empty when the callable returns null, so a missing row
        // reaches subscribers as completion, not as an error or a null item. Unlike
        // observeTextValues, the query runs once per subscription and does not follow later
        // writes.
        return Maybe.fromCallable(new Callable<ProfileTextValue>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public ProfileTextValue call() {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfProfileId = CursorUtil.getColumnIndexOrThrow(_cursor, "profileId");
                    final int _cursorIndexOfFieldId = CursorUtil.getColumnIndexOrThrow(_cursor, "fieldId");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
                    final int _cursorIndexOfHiddenByUser = CursorUtil.getColumnIndexOrThrow(_cursor, "hiddenByUser");
                    final ProfileTextValue _result;
                    // The composite primary key allows at most one match, so only the first row is
                    // read.
                    if(_cursor.moveToFirst()) {
                        final long _tmpProfileId;
                        _tmpProfileId = _cursor.getLong(_cursorIndexOfProfileId);
                        final String _tmpFieldId;
                        _tmpFieldId = _cursor.getString(_cursorIndexOfFieldId);
                        final String _tmpType;
                        _tmpType = _cursor.getString(_cursorIndexOfType);
                        final String _tmpValue;
                        _tmpValue = _cursor.getString(_cursorIndexOfValue);
                        final boolean _tmpHiddenByUser;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfHiddenByUser);
                        _tmpHiddenByUser = _tmp != 0;
                        _result = new ProfileTextValue(_tmpProfileId,_tmpFieldId,_tmpType,_tmpValue,_tmpHiddenByUser);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        });
    }

    @Override
    public Single<List<ProfileTextValue>> getTextValues(long profileId) {
        final String _sql = "\n"
                + "    select * from profileTextValues \n"
                + "    where profileId = ?\n"
                + "  ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindLong(1, profileId);
        // The callable always returns a list, empty when the profile has no rows, so the Single
        // emits that list rather than failing on a missing result.
        return RxRoom.createSingle(new Callable<List<ProfileTextValue>>() {

            @Override
            protected void finalize() {
                // As in the other read methods, the pooled query goes back only when this callable
                // is finalized, so the same Single can be subscribed more than once.
                _statement.release();
            }

            @Override
            public List<ProfileTextValue> call() {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfProfileId = CursorUtil.getColumnIndexOrThrow(_cursor, "profileId");
                    final int _cursorIndexOfFieldId = CursorUtil.getColumnIndexOrThrow(_cursor, "fieldId");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
                    final int _cursorIndexOfHiddenByUser = CursorUtil.getColumnIndexOrThrow(_cursor, "hiddenByUser");
                    final List<ProfileTextValue> _result = new ArrayList<ProfileTextValue>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final ProfileTextValue _item;
                        final long _tmpProfileId;
                        _tmpProfileId = _cursor.getLong(_cursorIndexOfProfileId);
                        final String _tmpFieldId;
                        _tmpFieldId = _cursor.getString(_cursorIndexOfFieldId);
                        final String _tmpType;
                        _tmpType = _cursor.getString(_cursorIndexOfType);
                        final String _tmpValue;
                        _tmpValue = _cursor.getString(_cursorIndexOfValue);
                        final boolean _tmpHiddenByUser;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfHiddenByUser);
                        _tmpHiddenByUser = _tmp != 0;
                        _item = new ProfileTextValue(_tmpProfileId,_tmpFieldId,_tmpType,_tmpValue,_tmpHiddenByUser);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        });
    }
}
