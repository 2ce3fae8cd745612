/*
 * Checks that installing a branded event from asset paths and an embedded-database config does
 * three things: it makes the embedded event current, deletes a database file that belonged to a
 * different event and resets the app locale. A second install of the same event leaves that file
 * in place. Each test instance starts Koin with its own core database name, and tearDown stops it.
 */
package com.allenex.syrefen.events

import com.allenex.syrefen.fake
import com.allenex.syrefen.services.app.CurrentEventStore
import com.allenex.syrefen.services.databaseModule
import com.allenex.syrefen.services.locale.AppLocales
import kotlinx.coroutines.flow.flowOf
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BrandedInstallTest {

    private val context = RuntimeEnvironment.getApplication()
    private val koin = startKoin {
        androidContext(context)
        properties(mapOf("core.db.name" to "core-branded.db"))
        modules(listOf(databaseModule, eventServicesModule))
    }.koin

    @After
    fun tearDown() = stopKoin()

    @Test
    fun embeddedEventBecomesCurrentAndAnotherEventsDatabasesAreDropped() {
        // The store reads and writes this variable, so the assertions see what install chose. It
        // starts at 5, an id other than the expected 1001, so the first install counts as a switch
        // of events.
        var current = 5L
        val store = object : CurrentEventStore {
            override fun getCurrent() = current
            override fun setCurrent(current: Long?) { if (current != null) select(current) }
            override fun observeCurrent() = flowOf(current)
            fun select(id: Long) { current = id }
        }
        val localeResets = mutableListOf<String?>()
        // Records the argument of each setLocale call and throws for any other AppLocales call, so
        // the test fails if install uses the locales in another way.
        val locales = fake<AppLocales> { name, args -> if (name == "setLocale") localeResets += args[0] as String? else throw UnsupportedOperationException(name) }
        // The parent directory is created first because writeText fails when it is missing; the
        // file stands for the previous event's database.
        val meetings = context.getDatabasePath("meetings.db").apply { parentFile!!.mkdirs(); writeText("old event") }
        val config = BrandedEventConfig("embedded_event/event.properties", "eventId",
            "embedded_event/settings/EventSettings-%s.json", "embedded_event/strings/EventStrings-%s.json",
            BrandedEventConfig.Database.Empty(meetings))

        BrandedEventManagerFactory(store, locales, koin.get(), koin.get(), koin.get(), context.assets).create(config).install()

        assertEquals(1001L, current)
        assertFalse(meetings.exists())
        // A single null entry means install cleared the chosen locale exactly once.
        assertEquals(listOf<String?>(null), localeResets)

        // Installing the same event again keeps its databases.
        meetings.writeText("this event")
        BrandedEventManagerFactory(store, locales, koin.get(), koin.get(), koin.get(), context.assets).create(config).install()
        // The current event is already 1001 here, so install treats it as the same event and the
        // file survives.
        assertTrue(meetings.exists())
    }
}
