/*
 * Runs the update tasks against ContentInfo and EventSettingsRepository taken from a real Koin
 * graph. eventContentUpdate then contentInfoUpdate record the content locale and date for event 9.
 * saveEventSettings writes the settings file only when the request's writeSettings flag allows it.
 */
package com.allenex.syrefen.services.update

import com.allenex.syrefen.api.content.entities.EventSettings
import com.allenex.syrefen.events.ContentInfo
import com.allenex.syrefen.events.EventSettingsRepository
import com.allenex.syrefen.events.eventServicesModule
import com.allenex.syrefen.services.databaseModule
import com.allenex.syrefen.services.update.tasks.contentInfoUpdate
import com.allenex.syrefen.services.update.tasks.eventContentUpdate
import com.allenex.syrefen.services.update.tasks.saveEventSettings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ContentWritesTest {

    private val koin = startKoin {
        androidContext(RuntimeEnvironment.getApplication())
        // A database file name distinct from the one EventsManagerTest uses.
        properties(mapOf("core.db.name" to "core-writes.db"))
        modules(listOf(databaseModule, eventServicesModule))
    }.koin

    @After
    fun tearDown() = stopKoin()

    @Test
    fun anUpdateRecordsItsVersionAndLocaleAndWritesSettingsOnlyWhenNew() {
        val info = koin.get<ContentInfo>()
        val settings = koin.get<EventSettingsRepository>()
        // Event 9, app locale "ru-RU", content locale "ru" and date 5000 are the values the
        // assertions below read back.
        val request = UpdateRequest(9, "ru-RU", "https://files.example/9/ru/", "ru", Date(5000),
            EventSettings(branding = EventSettings.Branding(title = "Forum")))

        // andThen starts contentInfoUpdate only after eventContentUpdate completes.
        eventContentUpdate(request, info).andThen(contentInfoUpdate(request, info)).blockingAwait()
        // "ru-RU" resolves to the recorded "ru" for event 9. The fallback lambda would give null.
        assertEquals("ru", info.resolveLocale(9, "ru-RU") { null }.blockingGet())
        // The recorded date, 5000, counts as up to date for the same locale.
        assertEquals(true, info.isUpToDate(9, "ru", Date(5000)).blockingGet())

        // Settings already of this version are not written again.
        saveEventSettings(request.copy(writeSettings = false), settings).blockingAwait()
        // With writeSettings false, no settings file exists for event 9 in "ru".
        assertFalse(settings.getSettingsFile(9, "ru").exists())
        saveEventSettings(request, settings).blockingAwait()
        // The unmodified request writes the file, and the branding title reads back.
        assertEquals("Forum", settings.loadSettings(9, "ru").blockingGet().branding?.title)
    }
}
