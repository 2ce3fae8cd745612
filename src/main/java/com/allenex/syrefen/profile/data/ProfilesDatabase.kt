/*
 * Defines the Room database that holds profiles and their text values at schema version 2, and
 * builds it with a single migration. The migration copies profile rows into a new table with
 * camelCase columns. It then splits the old per-field columns into one profileTextValues row per
 * set field and swaps the new table in under the old name. create registers that migration, so
 * Room can upgrade a version 1 database file in place.
 */
package com.allenex.syrefen.profile.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

@Database(
    entities = [
        ProfileEntity::class,
        ProfileTextValue::class
    ],
    version = 2,
    exportSchema = false
)
abstract class ProfilesDatabase : RoomDatabase() {

    abstract fun getProfilesDao(): ProfileEntityDao

    abstract fun getProfileValuesDao(): ProfileTextValueDao

    private class ProfilesMigration1To2 : Migration(1, 2) {
        override fun migrate(database: SupportSQLiteDatabase) {

            // Builds the new profiles layout under a temporary name, because the old table must
            // stay readable for the copies below.
            database.execSQL(
                """
          CREATE TABLE IF NOT EXISTS profiles_temp(
            id INTEGER PRIMARY KEY NOT NULL,
            externalId INTEGER NOT NULL,
            eventId INTEGER NOT NULL,
            personalInfo TEXT,
            personalInfoRichText TEXT,
            groups TEXT NOT NULL,
            chatPassword TEXT
        )
        """
            )

            // The primary key (profileId, fieldId) allows one value per field per profile;
            // hiddenByUser stores the inverse of the old show flags, or 0 where none existed.
            database.execSQL(
                """
          CREATE TABLE IF NOT EXISTS profileTextValues(
            profileId INTEGER NOT NULL,
            fieldId TEXT NOT NULL,
            type TEXT NOT NULL,
            value TEXT NOT NULL,
            hiddenByUser INTEGER NOT NULL, 
            PRIMARY KEY(profileId, fieldId)
          )
        """
            )

            // Copies the kept columns, renaming snake_case to camelCase; ids are preserved, so
            // profileTextValues.profileId still matches the new profiles rows.
            database.execSQL(
                """
          INSERT INTO profiles_temp(id, externalId, eventId, personalInfo, personalInfoRichText, groups, chatPassword)
          SELECT id, external_id, event_id, personal_info, personal_info_rich_text, groups, chat_password
          FROM profiles
        """
            )

            // Each old column becomes its own row, with fieldId and type both set to the column
            // name; rows where the column is null are skipped, so a profile with no first name
            // gets no firstName row.
            database.execSQL(
                """
          INSERT INTO profileTextValues(profileId, fieldId, type, value, hiddenByUser)
          SELECT id, 'firstName', 'firstName', first_name, 0
          FROM profiles
          WHERE first_name IS NOT NULL
          AND first_name != ""
        """
            )

            database.execSQL(
                """
          INSERT INTO profileTextValues(profileId, fieldId, type, value, hiddenByUser)
          SELECT id, 'lastName', 'lastName', last_name, 0
          FROM profiles
          WHERE last_name IS NOT NULL
          AND last_name != ""
        """
            )

            database.execSQL(
                """
          INSERT INTO profileTextValues(profileId, fieldId, type, value, hiddenByUser)
          SELECT id, 'company', 'company', company, 0
          FROM profiles
          WHERE company IS NOT NULL
          AND company != ""
        """
            )

            database.execSQL(
                """
          INSERT INTO profileTextValues(profileId, fieldId, type, value, hiddenByUser)
          SELECT id, 'position', 'position', position, 0
          FROM profiles
          WHERE position IS NOT NULL
          AND position != ""
        """
            )

            database.execSQL(
                """
          INSERT INTO profileTextValues(profileId, fieldId, type, value, hiddenByUser)
          SELECT id, 'imageUrl', 'imageUrl', image_url, 0
          FROM profiles
          WHERE image_url IS NOT NULL
          AND image_url != ""
        """
            )

            // Example: show_phone = 1 gives hiddenByUser = 0, and show_phone = 0 gives 1; email
            // below follows the same rule.
            database.execSQL(
                """
          INSERT INTO profileTextValues(profileId, fieldId, type, value, hiddenByUser)
          SELECT id, 'phone', 'phone', phone, NOT show_phone
          FROM profiles
          WHERE phone IS NOT NULL
          AND phone != ""
        """
            )

            database.execSQL(
                """
          INSERT INTO profileTextValues(profileId, fieldId, type, value, hiddenByUser)
          SELECT id, 'email', 'email', email, NOT show_email
          FROM profiles
          WHERE email IS NOT NULL
          AND email != ""
        """
            )

            // The drop must follow every copy above, since all of them read from the old profiles
            // table.
            database.execSQL("DROP TABLE IF EXISTS profiles")
            database.execSQL("ALTER TABLE profiles_temp RENAME TO profiles")
        }
    }

    companion object {

        private val migration1To2 = ProfilesMigration1To2()

        /**
         * Each call builds a separate database instance on the given file name, with the one
         * migration registered.
         */
        fun create(context: Context, name: String): ProfilesDatabase =
            Room.databaseBuilder(context, ProfilesDatabase::class.java, name)
                .addMigrations(
                    migration1To2
                )
                .build()
    }
}
