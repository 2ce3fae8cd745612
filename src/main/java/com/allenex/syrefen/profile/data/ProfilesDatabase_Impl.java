/*
 * Defines the Room database behind the profile DAOs. It declares the profiles and
 * profileTextValues tables, checks on open that an existing database matches that schema, and
 * hands out one lazily created DAO per table. createOpenHelper wraps a RoomOpenHelper delegate at
 * schema version 2, whose callbacks create, drop, validate and open the schema, and the
 * configuration's factory builds the resulting helper. The invalidation tracker watches the same
 * two tables, which lets RxRoom observers in the DAOs re-query after writes. clearAllTables
 * empties both tables in one transaction and then compacts the database.
 */
package com.allenex.syrefen.profile.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * The ProfilesDatabase implementation on top of Room.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ProfilesDatabase_Impl extends ProfilesDatabase {

    // volatile, so a thread that skips the lock in getProfilesDao sees a fully constructed DAO
    // once the field is non-null.
    private volatile ProfileEntityDao profileDao;

    // volatile for the same reason, serving getProfileValuesDao.
    private volatile ProfileTextValueDao profileTextValueDao;

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> viewTables = new HashMap<String, Set<String>>(0);
        // Writes to the two tables listed here are reported to observers. The empty maps mean
        // there are no shadow tables and no views.
        return new InvalidationTracker(this, shadowTablesMap, viewTables, "profiles",
                "profileTextValues");
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Delegate(2) sets the schema version. The first hash after the delegate is the same
        // literal that createAllTables writes to room_master_table, and RoomOpenHelper compares
        // the stored copy with it when opening. A schema change must update the version, tables,
        // validation and both copies of that hash together.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // IF NOT EXISTS makes these statements no-ops for tables already present. In
                // profiles only id, externalId, eventId and groups are NOT NULL. In
                // profileTextValues every column is NOT NULL, and the key spans profileId and
                // fieldId, so one profile holds at most one value per field.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `profiles` (`id` INTEGER NOT NULL, `externalId` INTEGER NOT NULL, `eventId` INTEGER NOT NULL, `personalInfo` TEXT, `personalInfoRichText` TEXT, `groups` TEXT NOT NULL, `chatPassword` TEXT, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `profileTextValues` (`profileId` INTEGER NOT NULL, `fieldId` TEXT NOT NULL, `type` TEXT NOT NULL, `value` TEXT NOT NULL, `hiddenByUser` INTEGER NOT NULL, PRIMARY KEY(`profileId`, `fieldId`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'fd9bcf436aab919dfa9c2c47733c524a')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // The tables are dropped first, and only then is onDestructiveMigration called on each
                // entry of mCallbacks in list order. When mCallbacks is null, the loop is skipped.
                _db.execSQL("DROP TABLE IF EXISTS `profiles`");
                _db.execSQL("DROP TABLE IF EXISTS `profileTextValues`");
                if (ProfilesDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = ProfilesDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        ProfilesDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // Runs after createAllTables on a new database, giving each registered callback
                // the database in list order. No callbacks run when mCallbacks is null.
                if (ProfilesDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = ProfilesDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        ProfilesDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase is set before internalInitInvalidationTracker(_db) and the mCallbacks
                // run, so they see the open database in that field.
                ProfilesDatabase_Impl.this.mDatabase = _db;
                ProfilesDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (ProfilesDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = ProfilesDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        ProfilesDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Runs before migrations are applied.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Column arguments are name, SQL type, notNull, primary-key position and default,
                // and position 0 marks a non-key column. The map capacities 7 and 5 equal the
                // column counts. The expected TableInfo must equal what TableInfo.read finds, so
                // any column added, removed or retyped in the stored table fails validation.
                final HashMap<String, TableInfo.Column> _columnsProfiles = new HashMap<String, TableInfo.Column>(7);
                _columnsProfiles.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsProfiles.put("externalId", new TableInfo.Column("externalId", "INTEGER", true, 0, null, 1));
                _columnsProfiles.put("eventId", new TableInfo.Column("eventId", "INTEGER", true, 0, null, 1));
                _columnsProfiles.put("personalInfo", new TableInfo.Column("personalInfo", "TEXT", false, 0, null, 1));
                _columnsProfiles.put("personalInfoRichText", new TableInfo.Column("personalInfoRichText", "TEXT", false, 0, null, 1));
                _columnsProfiles.put("groups", new TableInfo.Column("groups", "TEXT", true, 0, null, 1));
                _columnsProfiles.put("chatPassword", new TableInfo.Column("chatPassword", "TEXT", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysProfiles = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesProfiles = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoProfiles = new TableInfo("profiles", _columnsProfiles, _foreignKeysProfiles, _indicesProfiles);
                final TableInfo _existingProfiles = TableInfo.read(_db, "profiles");
                // Tables are checked in order, and the first mismatch returns at once. If both
                // tables differ, only profiles is reported.
                if (!_infoProfiles.equals(_existingProfiles)) {
                    return new RoomOpenHelper.ValidationResult(false, "profiles(com.allenex.syrefen.profile.data.ProfileEntity).\n"
                            + " Expected:\n" + _infoProfiles + "\n"
                            + " Found:\n" + _existingProfiles);
                }
                final HashMap<String, TableInfo.Column> _columnsProfileTextValues = new HashMap<String, TableInfo.Column>(5);
                _columnsProfileTextValues.put("profileId", new TableInfo.Column("profileId", "INTEGER", true, 1, null, 1));
                // Key positions 1 and 2 must follow the order in PRIMARY KEY(profileId, fieldId)
                // from createAllTables.
                _columnsProfileTextValues.put("fieldId", new TableInfo.Column("fieldId", "TEXT", true, 2, null, 1));
                _columnsProfileTextValues.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
                _columnsProfileTextValues.put("value", new TableInfo.Column("value", "TEXT", true, 0, null, 1));
                _columnsProfileTextValues.put("hiddenByUser", new TableInfo.Column("hiddenByUser", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysProfileTextValues = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesProfileTextValues = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoProfileTextValues = new TableInfo("profileTextValues", _columnsProfileTextValues, _foreignKeysProfileTextValues, _indicesProfileTextValues);
                final TableInfo _existingProfileTextValues = TableInfo.read(_db, "profileTextValues");
                if (!_infoProfileTextValues.equals(_existingProfileTextValues)) {
                    return new RoomOpenHelper.ValidationResult(false, "profileTextValues(com.allenex.syrefen.profile.data.ProfileTextValue).\n"
                            + " Expected:\n" + _infoProfileTextValues + "\n"
                            + " Found:\n" + _existingProfileTextValues);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }

            // Empty, so nothing runs after migrations.
            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }
        }, "fd9bcf436aab919dfa9c2c47733c524a", "240b95fcf4203c886569907f369b9512");
        final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
        _sqliteConfigBuilder.name(configuration.name);
        _sqliteConfigBuilder.callback(_openCallback);
        // Only the context, database name and the open callback above are passed to the
        // configuration's factory, which decides the concrete helper.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfigBuilder.build());
        return _helper;
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, so callers must clear from a background thread.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            // No foreign keys are declared, so the order of the two deletes does not matter.
            _db.execSQL("DELETE FROM `profiles`");
            _db.execSQL("DELETE FROM `profileTextValues`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The checkpoint and VACUUM run after endTransaction, so they see the committed
            // deletes. VACUUM cannot run inside a transaction, so it is skipped when
            // clearAllTables is called within an outer transaction, because endTransaction then
            // closes only the inner level.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ProfileEntityDao getProfilesDao() {
        // The unlocked read is the fast path. The second check inside synchronized stops two
        // threads that both saw null from creating two DAOs, so each database instance keeps one
        // ProfileDaoImpl.
        if (profileDao != null) {
            return profileDao;
        }

        synchronized (this) {
            if(profileDao == null) {
                profileDao = new ProfileDaoImpl(this);
            }
            return profileDao;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ProfileTextValueDao getProfileValuesDao() {
        // Same double-checked pattern, creating at most one ProfileTextValueDao_Impl per database
        // instance, with the monitor shared with getProfilesDao.
        if (profileTextValueDao != null) {
            return profileTextValueDao;
        }

        synchronized (this) {
            if(profileTextValueDao == null) {
                profileTextValueDao = new ProfileTextValueDao_Impl(this);
            }
            return profileTextValueDao;
        }
    }
}
