/*
 * Checks that opening an event with no stored settings first runs the content update and then
 * exposes the event with components built from the settings that update saved. Koin is started
 * with the real database and event service modules, and the test takes ContentInfo from it.
 * EventsManagerImpl gets real settings and strings repositories on the app's files directory. It
 * also gets an inline EventUpdateService that records each call and saves a profile and a map
 * component, plus a CurrentEventStore backed by a local variable. Idling the main looper between
 * steps lets posted main-thread work finish before each assertion.
 */
package com.allenex.syrefen.services.event

import android.os.Looper
import com.allenex.syrefen.api.content.entities.EventSettings
import com.allenex.syrefen.api.content.entities.MapComponent
import com.allenex.syrefen.api.content.entities.ProfileComponent
import com.allenex.syrefen.auth.service.AuthService
import com.allenex.syrefen.events.ContentInfo
import com.allenex.syrefen.events.DefaultEventPreferences
import com.allenex.syrefen.events.DefaultEventSettingsRepository
import com.allenex.syrefen.events.DefaultEventStringsRepository
import com.allenex.syrefen.events.eventServicesModule
import com.allenex.syrefen.fake
import com.allenex.syrefen.profile.data.ProfileRepository
import com.allenex.syrefen.services.app.AppStateService
import com.allenex.syrefen.services.app.CurrentEventStore
import com.allenex.syrefen.services.databaseModule
import com.allenex.syrefen.services.locale.AppLocale
import com.allenex.syrefen.services.locale.AppLocales
import com.allenex.syrefen.services.update.EventUpdateService
import io.reactivex.Completable
import io.reactivex.Observable
import kotlinx.coroutines.flow.flowOf
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EventsManagerTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * ContentInfo comes from the same Koin graph the manager is handed, so the final locale
     * assertion reads what the open recorded. Koin is started per test instance here and stopped
     * in tearDown, so a second start without the stop would fail.
     */
    private val contentInfo = startKoin {
        androidContext(context)
        // A database file name of its own for this test, distinct from the one other tests give
        // the same property.
        properties(mapOf("core.db.name" to "core-events.db"))
        modules(listOf(databaseModule, eventServicesModule))
    }.koin.get<ContentInfo>()

    @After
    fun tearDown() = stopKoin()

    @Test
    fun eventWithoutStoredSettingsIsUpdatedThenOpenedWithItsComponents() {
        val settings = DefaultEventSettingsRepository(context.filesDir)
        val updates = mutableListOf<Pair<Long, String>>()
        // Stands for the content update: it stores the event's settings.
        val updater = object : EventUpdateService {
            // The one-argument overload forwards with "en", so either overload lands in the
            // recorder below.
            override fun update(eventId: Long) = update(eventId, "en")
            override fun update(eventId: Long, appLocale: String): Completable {
                // Each call is recorded so the test can assert exactly one update, for event 42 in
                // "en".
                updates += eventId to appLocale
                // Saving settings is the update's only effect, and its Completable is the update's
                // result. The profile-then-map order here is the order the component assertion
                // expects.
                return settings.saveSettings(eventId, appLocale, EventSettings(_components = listOf(
                    ProfileComponent(id = "p", title = "Me"), MapComponent(id = "m", title = "Map"))))
            }
        }
        // -1 is the value reported before any event is opened, which the first assertion checks.
        var current = -1L
        val store = object : CurrentEventStore {
            override fun getCurrent() = current
            // A null clear is ignored, so the variable keeps the last id set.
            override fun setCurrent(current: Long?) { if (current != null) setStored(current) }
            // flowOf captures current at call time, so this flow does not follow later setCurrent
            // calls.
            override fun observeCurrent() = flowOf(current)
            fun setStored(id: Long) { current = id }
        }
        val manager = EventsManagerImpl(context, settings, DefaultEventStringsRepository(context.filesDir), updater,
            fake<ProfileRepository>(), fake<AppStateService>("observeState" to Observable.never<Any>()),
            fake<AuthService>(), fake<AppLocales>("locale" to Observable.just(AppLocale("en"))), contentInfo,
            DefaultEventPreferences(context), store)
        // Runs main-thread work queued while the manager was built before the first observation.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(-1L, manager.observeEvent().blockingFirst().id)

        manager.openEvent(42, false).blockingAwait()
        shadowOf(Looper.getMainLooper()).idle()

        val event = manager.observeEvent().blockingFirst()
        assertEquals(42L, event.id)
        // The local variable reads 42, so opening wrote the id through setCurrent.
        assertEquals(42L, current)
        assertEquals(listOf(42L to "en"), updates)
        // Each stored component maps to its runtime type in settings order: ProfileComponent gives
        // ProfileEventComponent and MapComponent gives MapEventComponent.
        assertEquals(listOf(ProfileEventComponent::class.java, MapEventComponent::class.java),
            event.observeComponents().blockingFirst().map { it.javaClass })
        // The locale recorded for event 42 is "en", the one the update was called with and the
        // locale the AppLocales fake reports.
        assertEquals("en", contentInfo.currentLocale(42).blockingFirst())
    }
}
