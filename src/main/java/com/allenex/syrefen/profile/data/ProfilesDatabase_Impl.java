package com.allenex.syrefen.profile.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * The ProfilesDatabase implementation on top of Room.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ProfilesDatabase_Impl extends ProfilesDatabase {

    // Volatile is needed for the double-checked creation in the getters below. It ensures that a
    // thread seeing a non-null reference also sees the fully constructed DAO.
    private volatile ProfileEntityDao profileDao;

    private volatile ProfileTextValueDao profileTextValueDao;

    @Override
    protected InvalidationTracker d() {
        // Both maps are empty, so no shadow tables or views are tracked. The tracked table names
        // must match the names used in CREATE TABLE below.
        final HashMap<String, String> shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, shadowTablesMap, viewTables, "profiles",
                "profileTextValues");
    }

    @Override
    protected f.r.a.c a(DatabaseConfiguration configuration) {
        // The 2 is the schema version given to Room's open helper.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
            @Override
            public void a(f.r.a.b _db) {
                _db.execSQL("CREATE TABLE IF NOT EXISTS `profiles` (`id` INTEGER NOT NULL, `externalId` INTEGER NOT NULL, `eventId` INTEGER NOT NULL, `personalInfo` TEXT, `personalInfoRichText` TEXT, `groups` TEXT NOT NULL, `chatPassword` TEXT, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `profileTextValues` (`profileId` INTEGER NOT NULL, `fieldId` TEXT NOT NULL, `type` TEXT NOT NULL, `value` TEXT NOT NULL, `hiddenByUser` INTEGER NOT NULL, PRIMARY KEY(`profileId`, `fieldId`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // This identity hash must equal the first hash string passed to RoomOpenHelper
                // after the delegate.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'fd9bcf436aab919dfa9c2c47733c524a')");
            }

            @Override
            public void b(f.r.a.b _db) {
                // The tables are dropped first, and only then is b called on each entry of h in
                // list order. When h is null, the loop is skipped.
                _db.execSQL("DROP TABLE IF EXISTS `profiles`");
                _db.execSQL("DROP TABLE IF EXISTS `profileTextValues`");
                if (ProfilesDatabase_Impl.this.h != null) {
                    for (int _i = 0, _size = ProfilesDatabase_Impl.this.h.size(); _i < _size; _i++) {
                        ProfilesDatabase_Impl.this.h.get(_i).b(_db);
                    }
                }
            }

            @Override
            protected void c(f.r.a.b _db) {
                if (ProfilesDatabase_Impl.this.h != null) {
                    for (int _i = 0, _size = ProfilesDatabase_Impl.this.h.size(); _i < _size; _i++) {
                        ProfilesDatabase_Impl.this.h.get(_i).a(_db);
                    }
                }
            }

            @Override
            public void d(f.r.a.b _db) {
                // a_4 is set before a(_db) and the h callbacks run, so they see the open database
                // in that field.
                ProfilesDatabase_Impl.this.a_4 = _db;
                ProfilesDatabase_Impl.this.a(_db);
                if (ProfilesDatabase_Impl.this.h != null) {
                    for (int _i = 0, _size = ProfilesDatabase_Impl.this.h.size(); _i < _size; _i++) {
                        ProfilesDatabase_Impl.this.h.get(_i).c(_db);
                    }
                }
            }

            @Override
            public void f(f.r.a.b _db) {
                androidx.room.u.c.a(_db);
            }

            @Override
            protected RoomOpenHelper.ValidationResult g(f.r.a.b _db) {
                // The expected columns must agree with the CREATE TABLE text above in name, type
                // and NOT NULL. The nonzero fourth arguments line up with each column's place in
                // the PRIMARY KEY. For example, profileTextValues gives 1 for profileId and 2 for
                // fieldId.
                final HashMap<String, androidx.room.u.g_2.a> _columnsProfiles = new HashMap<String, androidx.room.u.g_2.a>(7);
                _columnsProfiles.put("id", new androidx.room.u.g_2.a("id", "INTEGER", true, 1, null, 1));
                _columnsProfiles.put("externalId", new androidx.room.u.g_2.a("externalId", "INTEGER", true, 0, null, 1));
                _columnsProfiles.put("eventId", new androidx.room.u.g_2.a("eventId", "INTEGER", true, 0, null, 1));
                _columnsProfiles.put("personalInfo", new androidx.room.u.g_2.a("personalInfo", "TEXT", false, 0, null, 1));
                _columnsProfiles.put("personalInfoRichText", new androidx.room.u.g_2.a("personalInfoRichText", "TEXT", false, 0, null, 1));
                _columnsProfiles.put("groups", new androidx.room.u.g_2.a("groups", "TEXT", true, 0, null, 1));
                _columnsProfiles.put("chatPassword", new androidx.room.u.g_2.a("chatPassword", "TEXT", false, 0, null, 1));
                final HashSet<androidx.room.u.g_2.b> _foreignKeysProfiles = new HashSet<androidx.room.u.g_2.b>(0);
                final HashSet<androidx.room.u.g_2.d> _indicesProfiles = new HashSet<androidx.room.u.g_2.d>(0);
                final androidx.room.u.g_2 _infoProfiles = new androidx.room.u.g_2("profiles", _columnsProfiles, _foreignKeysProfiles, _indicesProfiles);
                final androidx.room.u.g_2 _existingProfiles = androidx.room.u.g_2.a(_db, "profiles");
                // The check stops at the first mismatch, so when both tables differ only profiles
                // is reported.
                if (!_infoProfiles.equals(_existingProfiles)) {
                    return new RoomOpenHelper.ValidationResult(false, "profiles(com.allenex.syrefen.profile.data.Profile).\n"
                            + " Expected:\n" + _infoProfiles + "\n"
                            + " Found:\n" + _existingProfiles);
                }
                final HashMap<String, androidx.room.u.g_2.a> _columnsProfileTextValues = new HashMap<String, androidx.room.u.g_2.a>(5);
                _columnsProfileTextValues.put("profileId", new androidx.room.u.g_2.a("profileId", "INTEGER", true, 1, null, 1));
                _columnsProfileTextValues.put("fieldId", new androidx.room.u.g_2.a("fieldId", "TEXT", true, 2, null, 1));
                _columnsProfileTextValues.put("type", new androidx.room.u.g_2.a("type", "TEXT", true, 0, null, 1));
                _columnsProfileTextValues.put("value", new androidx.room.u.g_2.a("value", "TEXT", true, 0, null, 1));
                _columnsProfileTextValues.put("hiddenByUser", new androidx.room.u.g_2.a("hiddenByUser", "INTEGER", true, 0, null, 1));
                final HashSet<androidx.room.u.g_2.b> _foreignKeysProfileTextValues = new HashSet<androidx.room.u.g_2.b>(0);
                final HashSet<androidx.room.u.g_2.d> _indicesProfileTextValues = new HashSet<androidx.room.u.g_2.d>(0);
                final androidx.room.u.g_2 _infoProfileTextValues = new androidx.room.u.g_2("profileTextValues", _columnsProfileTextValues, _foreignKeysProfileTextValues, _indicesProfileTextValues);
                final androidx.room.u.g_2 _existingProfileTextValues = androidx.room.u.g_2.a(_db, "profileTextValues");
                if (!_infoProfileTextValues.equals(_existingProfileTextValues)) {
                    return new RoomOpenHelper.ValidationResult(false, "profileTextValues(com.allenex.syrefen.profile.data.ProfileTextValue).\n"
                            + " Expected:\n" + _infoProfileTextValues + "\n"
                            + " Found:\n" + _existingProfileTextValues);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }

            @Override
            public void e(f.r.a.b _db) {
            }
        }, "fd9bcf436aab919dfa9c2c47733c524a", "240b95fcf4203c886569907f369b9512");
        final f.r.a.c.b.a _sqliteConfigBuilder = f.r.a.c.b.a(configuration.b);
        _sqliteConfigBuilder.a(configuration.c);
        _sqliteConfigBuilder.a(_openCallback);
        final f.r.a.c _helper = configuration.a.a(_sqliteConfigBuilder.a());
        return _helper;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ProfileEntityDao getProfilesDao() {
        // The unlocked read skips the lock once the DAO exists. The second check inside the lock
        // stops two threads that both saw null from each creating an instance.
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
