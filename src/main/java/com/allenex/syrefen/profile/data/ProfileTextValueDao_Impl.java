package com.allenex.syrefen.profile.data;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;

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
    private final RoomDatabase database;

    private final EntityInsertionAdapter<ProfileTextValue> insertionAdapter;

    private final SharedSQLiteStatement updateValueStatement;

    private final SharedSQLiteStatement deleteByFieldIdStatement;

    private final SharedSQLiteStatement deleteByProfileIdStatement;

    public ProfileTextValueDao_Impl(RoomDatabase database) {
        this.database = database;
        // INSERT OR REPLACE means a row whose (profileId, fieldId) already exists is overwritten
        // rather than rejected. When one list holds the same key twice, the later entry wins.
        insertionAdapter = new EntityInsertionAdapter<ProfileTextValue>(database) {
            @Override
            public String c() {
                return "INSERT OR REPLACE INTO `profileTextValues` (`profileId`,`fieldId`,`type`,`value`,`hiddenByUser`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void a(f.r.a.f_2 stmt, ProfileTextValue value) {
                stmt.bindLong(1, value.getProfileId());
                // A null fieldId, type or value is bound as NULL. All three columns are NOT NULL,
                // so such a row makes the insert fail.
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
                // The boolean is stored as 1 or 0. Readers below treat any nonzero value as true.
                stmt.bindLong(5, value.isHiddenByUser() ? 1 : 0);
            }
        };
        this.updateValueStatement = new SharedSQLiteStatement(database) {
            @Override
            public String c() {
                // The value is parameter 1 and profileId is parameter 2, the reverse of the
                // method's argument order. Because (profileId, fieldId) is the primary key, at
                // most one row changes. A missing row changes nothing and raises no error.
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
            public String c() {
                return "\n"
                        + "    delete from profileTextValues\n"
                        + "    where profileId = ?\n"
                        + "    and fieldId = ?\n"
                        + "  ";
            }
        };
        this.deleteByProfileIdStatement = new SharedSQLiteStatement(database) {
            @Override
            public String c() {
                return "\n"
                        + "    delete from profileTextValues\n"
                        + "    where profileId = ?\n"
                        + "  ";
            }
        };
    }

    @Override
    public void insertAll(List<ProfileTextValue> textValues) {
        // n() is reached only if the insert returns without throwing. e() runs either way.
        database.b();
        database.c();
        try {
            insertionAdapter.a(textValues);
            database.n();
        } finally {
            database.e();
        }
    }

    @Override
    public void insertTextValues(long profileId, List<ProfileTextValue> textValues) {
        // replaceTextValues runs entirely between c() and e(). n() is reached only if it returns
        // normally.
        database.c();
        try {
            ProfileTextValueDao.Helper.replaceTextValues(ProfileTextValueDao_Impl.this, profileId, textValues);
            database.n();
        } finally {
            database.e();
        }
    }

    @Override
    public void updateTextValue(long profileId, String fieldId, String value) {
        database.b();
        // The shared statement is bound before c() and handed back through a(stmt) in the finally
        // block. It is handed back even if the update throws, after e() has run.
        f.r.a.f_2 stmt = updateValueStatement.a();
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
        database.c();
        try {
            stmt.executeUpdateDelete();
            database.n();
        } finally {
            database.e();
            updateValueStatement.a(stmt);
        }
    }

    @Override
    public void deleteTextValue(long profileId, String fieldId) {
        database.b();
        f.r.a.f_2 stmt = deleteByFieldIdStatement.a();
        stmt.bindLong(1, profileId);
        if (fieldId == null) {
            stmt.bindNull(2);
        } else {
            stmt.bindString(2, fieldId);
        }
        database.c();
        try {
            stmt.executeUpdateDelete();
            database.n();
        } finally {
            database.e();
            deleteByFieldIdStatement.a(stmt);
        }
    }

    @Override
    public void deleteByProfileId(long profileId) {
        database.b();
        f.r.a.f_2 stmt = deleteByProfileIdStatement.a();
        stmt.bindLong(1, profileId);
        database.c();
        try {
            stmt.executeUpdateDelete();
            database.n();
        } finally {
            database.e();
            deleteByProfileIdStatement.a(stmt);
        }
    }

    @Override
    public io.reactivex.n_2<List<ProfileTextValue>> observeTextValues(long profileId,
            Set<String> fieldIds) {
        // The argument count is 1 plus the number of field ids. profileId binds at index 1 and the
        // ids bind from index 2 on. For example, 3 ids give 4 arguments, with the ids at 2, 3 and
        // 4. An empty set gives 1 argument and binds only profileId.
        StringBuilder _stringBuilder = androidx.room.u.f_2.a();
        _stringBuilder.append("\n");
        _stringBuilder.append("    select ");
        _stringBuilder.append("*");
        _stringBuilder.append(" from profileTextValues ");
        _stringBuilder.append("\n");
        _stringBuilder.append("    where profileId = ");
        _stringBuilder.append("?");
        _stringBuilder.append("\n");
        _stringBuilder.append("    and fieldId in (");
        final int _inputSize = fieldIds.size();
        androidx.room.u.f_2.a(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        _stringBuilder.append("\n");
        _stringBuilder.append("  ");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 1 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, profileId);
        _argIndex = 2;
        // Ids are bound in the set's iteration order. That order does not affect which rows an IN
        // list matches.
        for (String _item : fieldIds) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        return RxRoom.b(database, false, new String[]{"profileTextValues"},
                new Callable<List<ProfileTextValue>>() {
                    // _statement.c() runs only when this callable is finalized, not after each
                    // call(). The bound statement therefore stays available for repeated calls.
                    @Override
                    protected void finalize() {
                        _statement.c();
                    }

                    @Override
                    public List<ProfileTextValue> call() {
                        final Cursor _cursor = androidx.room.u.c.a(database, _statement, false, null);
                        try {
                            // Columns are looked up by name, so the column order produced by
                            // select * does not matter.
                            final int _cursorIndexOfProfileId = androidx.room.u.b.a(_cursor, "profileId");
                            final int _cursorIndexOfFieldId = androidx.room.u.b.a(_cursor, "fieldId");
                            final int _cursorIndexOfType = androidx.room.u.b.a(_cursor, "type");
                            final int _cursorIndexOfValue = androidx.room.u.b.a(_cursor, "value");
                            final int _cursorIndexOfHiddenByUser = androidx.room.u.b.a(_cursor, "hiddenByUser");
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
                                _tmpHiddenByUser = _tmp != 0;
                                _item_1 = new ProfileTextValue(_tmpProfileId,_tmpFieldId,_tmpType,_tmpValue,_tmpHiddenByUser);
                                _result.add(_item_1);
                            }
                            return _result;
                        } finally {
                            // The cursor is closed even if reading a row throws.
                            _cursor.close();
                        }
                    }
                });
    }

    @Override
    public io.reactivex.k_2<ProfileTextValue> findTextValue(long profileId, String fieldId) {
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
        return io.reactivex.k_2.a(new Callable<ProfileTextValue>() {
            @Override
            protected void finalize() {
                _statement.c();
            }

            @Override
            public ProfileTextValue call() {
                final Cursor _cursor = androidx.room.u.c.a(database, _statement, false, null);
                try {
                    final int _cursorIndexOfProfileId = androidx.room.u.b.a(_cursor, "profileId");
                    final int _cursorIndexOfFieldId = androidx.room.u.b.a(_cursor, "fieldId");
                    final int _cursorIndexOfType = androidx.room.u.b.a(_cursor, "type");
                    final int _cursorIndexOfValue = androidx.room.u.b.a(_cursor, "value");
                    final int _cursorIndexOfHiddenByUser = androidx.room.u.b.a(_cursor, "hiddenByUser");
                    final ProfileTextValue _result;
                    // Only the first row is read. Since (profileId, fieldId) is the primary key,
                    // at most one row can match. No match leaves the result null.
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
        return RxRoom.createSingle(new Callable<List<ProfileTextValue>>() {

            @Override
            protected void finalize() {
                _statement.c();
            }

            @Override
            public List<ProfileTextValue> call() {
                final Cursor _cursor = androidx.room.u.c.a(database, _statement, false, null);
                try {
                    final int _cursorIndexOfProfileId = androidx.room.u.b.a(_cursor, "profileId");
                    final int _cursorIndexOfFieldId = androidx.room.u.b.a(_cursor, "fieldId");
                    final int _cursorIndexOfType = androidx.room.u.b.a(_cursor, "type");
                    final int _cursorIndexOfValue = androidx.room.u.b.a(_cursor, "value");
                    final int _cursorIndexOfHiddenByUser = androidx.room.u.b.a(_cursor, "hiddenByUser");
                    // A profile with no rows yields an empty list, never null.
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
