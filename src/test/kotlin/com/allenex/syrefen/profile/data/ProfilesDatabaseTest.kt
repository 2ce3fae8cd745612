/*
 * Exercises the Room-backed ProfilesDatabase through DefaultProfilesRepository. One test
 * round-trips a profile and its text values for event 7 through Rx, Flow and suspend reads, then
 * replaces the values and deletes the profile. The other writes a version-1 profiles table by hand
 * and checks that opening the database turns its columns into groups and text value rows. Each
 * test body runs on a worker thread through offMain, and close shuts whichever database
 * repository() opened.
 */
package com.allenex.syrefen.profile.data

import android.app.Application
import android.database.sqlite.SQLiteDatabase
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import java.util.concurrent.Executors
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProfilesDatabaseTest {

    private val context = RuntimeEnvironment.getApplication()
    private var db: ProfilesDatabase? = null

    /**
     * Opens the file "syrefen-db-profiles" and keeps the database in db for close(); the migration
     * test writes its version-1 file under this same name.
     */
    private fun repository(): ProfileRepository {
        val database = ProfilesDatabase.create(context, "syrefen-db-profiles").also { db = it }
        return DefaultProfilesRepository(database.getProfilesDao(), database.getProfileValuesDao())
    }

    // Room refuses the main thread, as the app's models do their work on io.
    private fun offMain(block: () -> Unit) {
        // get() blocks until the block ends and rethrows its failure wrapped in an
        // ExecutionException, so an assertion failing on the worker still fails the test.
        Executors.newSingleThreadExecutor().submit(block).get()
    }

    @After
    fun close() {
        db?.close()
    }

    @Test
    fun storesProfileAndTextValuesAndReadsThemBack(): Unit = offMain {
        val profiles = repository()
        // Before any save, getProfile emits ProfileEntity.empty(7) instead of staying silent.
        assertEquals(ProfileEntity.empty(7), profiles.getProfile(7).blockingFirst())

        val profile = ProfileEntity(100, 5, 7, "info", null, listOf(3, 5), "secret")
        profiles.saveProfile(profile).blockingAwait()
        profiles.saveTextValues(100, listOf(
            ProfileTextValue(100, "firstName", "firstName", "Anna", false),
            ProfileTextValue(100, "email", "email", "anna@example.org", true)
        )).blockingAwait()

        // The profile read back by event id 7 equals the one saved under id 100.
        assertEquals(profile, profiles.getProfile(7).blockingFirst())
        assertEquals(100L, profiles.getProfileId(7).blockingFirst())
        // The expected groups are the stored 3 and 5 followed by 0.
        assertEquals(listOf(3L, 5L, 0L), runBlocking { profiles.observeGroupIds(7).first() })
        assertEquals(100L, runBlocking { profiles.getProfileIdSuspend(7) })
        assertEquals(true, profiles.getTextValue(100, "email").blockingGet().isHiddenByUser)
        assertEquals(listOf("Anna"), profiles.observeFieldValues(100, setOf("firstName")).blockingFirst()
            .map { (it as ProfileTextValue).value })

        // saving again replaces the whole set of values
        profiles.saveTextValues(100, listOf(ProfileTextValue(100, "lastName", "lastName", "Ivanova", false))).blockingAwait()
        // Only lastName is left: the second save dropped firstName and email.
        assertEquals(listOf("lastName"), profiles.fetchTextValues(100).blockingGet().map { it.fieldId })

        profiles.deleteProfile(7).blockingAwait()
        // A missing profile gives -1 from the suspend lookup.
        assertEquals(-1L, runBlocking { profiles.getProfileIdSuspend(7) })
    }

    @Test
    fun migratesVersionOneProfilesIntoTextValues(): Unit = offMain {
        val file = context.getDatabasePath("syrefen-db-profiles")
        file.parentFile?.mkdirs()
        SQLiteDatabase.openOrCreateDatabase(file, null).use {
            // Version-1 layout: the profile's fields are columns on the profiles row, with groups
            // stored as text and show_phone and show_email as integers.
            it.execSQL("CREATE TABLE profiles (id INTEGER PRIMARY KEY NOT NULL, external_id INTEGER NOT NULL, event_id INTEGER NOT NULL, personal_info TEXT, personal_info_rich_text TEXT, groups TEXT NOT NULL, chat_password TEXT, first_name TEXT, last_name TEXT, company TEXT, position TEXT, image_url TEXT, phone TEXT, show_phone INTEGER NOT NULL, email TEXT, show_email INTEGER NOT NULL)")
            // The row has groups '3', an empty last name, a null company and position, the phone
            // shown (1) and the email not shown (0).
            it.execSQL("INSERT INTO profiles VALUES (100, 5, 7, NULL, NULL, '3', NULL, 'Anna', '', NULL, NULL, 'http://img', '+7900', 1, 'anna@example.org', 0)")
            // Sets the SQLite user_version, so Room sees version 1 and migrates on open.
            it.version = 1
        }
        val profiles = repository()

        // The text '3' becomes the list [3].
        assertEquals(listOf(3L), profiles.findProfile(7).blockingGet().groups)
        // Only non-empty values become rows: the empty last name and the null company and position
        // are left out.
        assertEquals(setOf("firstName", "imageUrl", "phone", "email"), profiles.fetchTextValues(100).blockingGet().map { it.fieldId }.toSet())
        // show_* means shown and hiddenByUser means hidden, so the shown phone stays visible and the email hidden
        assertEquals(false, profiles.getTextValue(100, "phone").blockingGet().isHiddenByUser)
        assertEquals(true, profiles.getTextValue(100, "email").blockingGet().isHiddenByUser)
    }
}
