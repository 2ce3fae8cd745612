/*
 * Downloads event 1001's English content through the app's update service into the core database,
 * using a Koin graph built from the app's own modules and a StubServer. setUp starts the server
 * before Koin, then takes the updater and the database from the graph; tearDown stops Koin so the
 * next test can start it again. The update helper keeps idling the main looper until the update's
 * stream ends, since image results reach it there. A tag with id 99, stored before an update,
 * shows whether the update rewrote the event's tags, while count reads rows straight from the
 * database file.
 */
package com.allenex.syrefen.services.update

import android.content.res.AssetManager
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import com.allenex.syrefen.Color
import com.allenex.syrefen.analytics.analyticsModule
import com.allenex.syrefen.api.apiModule
import com.allenex.syrefen.api.mobile.ClientConfig
import com.allenex.syrefen.attendees.attendeesModule
import com.allenex.syrefen.auth.authModule
import com.allenex.syrefen.db.sqldelight.CoreDatabase
import com.allenex.syrefen.db.sqldelight.Tag2
import com.allenex.syrefen.db.sqldelight.TagVisibility
import com.allenex.syrefen.events.EventSettingsRepository
import com.allenex.syrefen.events.EventStringsRepository
import com.allenex.syrefen.events.eventServicesModule
import com.allenex.syrefen.maps.mapsModule
import com.allenex.syrefen.meetings.meetingsModule
import com.allenex.syrefen.multievent.eventsModule
import com.allenex.syrefen.profile.profileModule
import com.allenex.syrefen.schedule.scheduleModule
import com.allenex.syrefen.services.appServicesDataModule
import com.allenex.syrefen.services.appServicesModule
import com.allenex.syrefen.services.databaseModule
import com.allenex.syrefen.setPicasso
import com.squareup.picasso.Picasso
import com.syrefen.picasso.koinModulePicasso
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.Koin
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer
import java.time.Duration

/** An event's content downloaded from the stand-in servers through the app's EventUpdater into the core database. */
@RunWith(RobolectricTestRunner::class)
class EventUpdaterTest {

    /**
     * Robolectric's application; count finds the core database file through its database path.
     */
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Started anew in setUp; the failed-download test takes the global map out of its store and
     * puts it back.
     */
    private lateinit var server: StubServer
    private lateinit var koin: Koin
    private lateinit var updater: EventUpdateService
    private lateinit var core: CoreDatabase

    @Before
    fun setUp() {
        server = StubServer.start()
        // core.db.name must stay equal to the file name that count opens, or count reads a
        // different database.
        koin = startKoin {
            androidContext(context)
            properties(mapOf(
                "api.settings" to ClientConfig("https://api.example/", null), "api.url.time" to "https://time.example/",
                "app.publicId" to "YOUR_APP_PUBLIC_ID", "assets.images.path" to "embedded_event/images",
                "app.languages.supported" to arrayOf("ru", "en"), "app.languages.default" to "en", "app.languages.manual" to false,
                "app.strings.filename-format" to "strings/ApplicationStrings-%s.json",
                "core.db.name" to "core-update.db", "meetings.db.name" to "meetings-update.db", "profile.db.name" to "profiles-update.db"))
            // The last module binds AssetManager to the Robolectric application's assets.
            modules(listOf(apiModule, databaseModule, analyticsModule, appServicesModule, appServicesDataModule, eventServicesModule,
                eventUpdaterModule, eventsModule, authModule, profileModule, attendeesModule, meetingsModule, scheduleModule, mapsModule,
                koinModulePicasso, module { single<AssetManager> { context.assets } }))
        }.koin
        // As at the app's start: the menu images are fetched through the app's Picasso (not one an
        // earlier test of this JVM left behind).
        setPicasso(koin.get())
        updater = koin.get()
        core = koin.get()
    }

    /**
     * Stopping Koin after each test lets the next setUp call startKoin, which fails while a Koin
     * context is still running.
     */
    @After
    fun tearDown() = stopKoin()

    /** Runs the update, letting the main looper deliver its end; the error, if it failed. */
    private fun update(): Throwable? {
        // test() subscribes at once, so the update starts here; the event id and language match
        // the rows that count and oldTag look for.
        val observer = updater.update(1001, "en").test()
        // A one-minute cap ends the loop if the update hangs; assertComplete below then fails the
        // test.
        val deadline = System.currentTimeMillis() + 60_000
        // Loops until the update has either completed or failed; both counters are Long, hence 0L.
        while (observer.completions() + observer.errorCount() == 0L && System.currentTimeMillis() < deadline) {
            // Picasso hands its results on in batches a moment later, by the looper clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // The real sleep lets the update's background threads progress, since idleFor only
            // advances the main looper's clock.
            Thread.sleep(20)
        }
        // Returns the first error if there was one; otherwise assertComplete fails when the
        // deadline passed with the update still running, and null is returned.
        return observer.errors().firstOrNull() ?: null.also { observer.assertComplete() }
    }

    /**
     * Opens the file read-only on a separate connection and counts the event's rows; the table
     * name goes into the SQL as it is, so it must name a table with an eventId column.
     */
    private fun count(table: String) = SQLiteDatabase.openDatabase(context.getDatabasePath("core-update.db").path, null, SQLiteDatabase.OPEN_READONLY)
        .use { db -> db.rawQuery("SELECT COUNT(*) FROM $table WHERE eventId = ?", arrayOf("1001")).use { it.moveToFirst(); it.getLong(0) } }

    /** A tag the server no longer serves, left from an earlier download. */
    private fun storeOldTag() = core.tagQueries().insertTag(Tag2.TagModelImpl("1001-99-en", 1001, 99, "en", "Old", Color(0), TagVisibility.VISIBLE_IN_SCHEDULE))

    /**
     * Null once an update has replaced the event's English tags, because the server's tags leave
     * out id 99.
     */
    private fun oldTag() = core.tagQueries().getTag(1001, 99, "en").executeAsOneOrNull()

    @Test
    fun downloadedEventEndsUpInTheCoreDatabaseAndIsNotDownloadedAgainUntilItChanges() {
        // The stale tag must be gone after the first update, so the update replaces the event's
        // rows and does not only add to them.
        storeOldTag()
        assertNull(update())

        // These counts are what the StubServer's store serves for event 1001.
        assertEquals(6, count("session"))
        assertEquals(4, count("tag"))
        assertNull(oldTag())
        assertEquals(3, count("location"))
        assertEquals(2, count("globalMapPin"))
        assertEquals(3, count("indoorMapPin"))
        assertTrue(count("attendee") > 0)
        // Strings and settings are read back through their repositories, which checks that the
        // stored rows can be parsed again and not only that they exist.
        assertEquals("Leave event", koin.get<EventStringsRepository>().getStrings(1001, "en").blockingGet().menu?.exit)
        assertNotNull(koin.get<EventSettingsRepository>().loadSettings(1001, "en").blockingGet().settings?.token)

        // The content version has not changed: nothing is read or written.
        storeOldTag()
        // The second update finds the stored content version current, so it writes nothing and the
        // re-inserted tag survives.
        assertNull(update())
        assertNotNull(oldTag())
    }

    @Test
    fun aCallerLeavingEarlyLeavesTheRunningUpdateSharedUntilItEnds() {
        // Only the update's stream is taken here; first.test() subscribes and disposes at once, as
        // a caller leaving early would.
        val first = updater.update(1001, "en")
        first.test().dispose()

        // A second call returns the very same object, so the update is still held as running after
        // its only subscriber left; update() then waits for it to end without error.
        assertSame(first, updater.update(1001, "en"))
        assertNull(update())
    }

    @Test
    fun failedDownloadLeavesThePreviousContent() {
        storeOldTag()
        // Without the global map the map download fails, and that must fail the whole update.
        val globalMap = server.store.maps.remove("global")
        try {
            assertNotNull(update())
        } finally {
            // The map goes back in finally, so the store is restored even when the assertion
            // fails.
            server.store.maps.add("global", globalMap)
        }
        assertNotNull(oldTag())
        // No sessions were stored either, although the schedule itself is served, so nothing from
        // the failed download was written.
        assertEquals(0, count("session"))
    }
}
