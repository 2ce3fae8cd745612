/*
 * Checks that a ScheduleKey for an event builds a SessionsPagerView whose presenter, on search,
 * moves to the schedule search for that same event. setUp makes RxJava's io and main-thread
 * schedulers run inline and opens an in-memory database. It stores an English current locale,
 * starts Koin with the app's api, analytics, schedule, polls and favorites modules plus local
 * bindings, and inserts one session linked to one location. tearDown stops Koin and resets both
 * plugin hooks so later tests get the default schedulers.
 */
package com.allenex.syrefen.ui.sessions

import android.app.Activity
import android.content.Context
import com.allenex.syrefen.analytics.analyticsModule
import com.allenex.syrefen.api.apiModule
import com.allenex.syrefen.api.mobile.ClientConfig
import com.allenex.syrefen.api.content.entities.EventSettings
import com.allenex.syrefen.auth.data.CredentialsRepository
import com.allenex.syrefen.auth.data.SecureCredentialsRepository
import com.allenex.syrefen.db.sqldelight.CoreDatabase
import com.allenex.syrefen.db.sqldelight.CurrentLocale
import com.allenex.syrefen.db.sqldelight.DatabaseHolder
import com.allenex.syrefen.db.sqldelight.LocationRecord
import com.allenex.syrefen.db.sqldelight.Session2
import com.allenex.syrefen.db.sqldelight.SessionAdvancedSettings
import com.allenex.syrefen.db.sqldelight.SessionLocation
import com.allenex.syrefen.db.sqldelight.SessionStyle
import com.allenex.syrefen.events.ContentInfo
import com.allenex.syrefen.events.DefaultContentInfo
import com.allenex.syrefen.events.DefaultEventPreferences
import com.allenex.syrefen.events.DefaultEventSettingsRepository
import com.allenex.syrefen.events.EventSettingsRepository
import com.allenex.syrefen.fake
import com.allenex.syrefen.favorites.favoritesModule
import com.allenex.syrefen.maps.data.MapData
import com.allenex.syrefen.maps.data.MapLocationDetails
import com.allenex.syrefen.polls.pollsModule
import com.allenex.syrefen.profile.data.ProfileRepository
import com.allenex.syrefen.schedule.pager.SessionsPagerView
import com.allenex.syrefen.schedule.scheduleModule
import com.allenex.syrefen.schedule.ui.details.SessionDetails
import com.allenex.syrefen.schedule.ui.details.info.InfoTab
import com.allenex.syrefen.services.badge.BadgeService
import com.allenex.syrefen.services.event.EventsManager
import com.allenex.syrefen.ui.LocationMapKey
import com.squareup.sqldelight.android.AndroidSqliteDriver
import com.syrefen.device.DeviceIdProvider
import flow.flowContext
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.Date
import java.util.EnumSet
import ru.community.kvalter2017.R

@RunWith(RobolectricTestRunner::class)
class ScheduleKeysTest {

    private lateinit var activity: Activity
    /**
     * Collects every key the flow context is asked to move to.
     */
    private val moved = mutableListOf<Any>()

    @Before
    fun setUp() {
        // Trampoline runs io and main-thread work on the calling thread, so results arrive before
        // the test's next line.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        // The app theme is set on the activity the views will be built in.
        activity = Robolectric.buildActivity(Activity::class.java).setup().get().apply { setTheme(R.style.AppTheme) }
        val context = activity.applicationContext as Context
        // A null database name gives an in-memory SQLite database, so each test starts empty.
        // DatabaseHolder.set returns the database that the later queries run on.
        val db = DatabaseHolder.set(AndroidSqliteDriver(DatabaseHolder.schema, context, null))
        // The locale row is stored first, so reads for EVENT find English.
        db.currentLocaleQueries().upsert(CurrentLocale.Impl(EVENT, "en"))
        val app = module {
            single<CoreDatabase> { db }
            single<ContentInfo> { DefaultContentInfo(get()) }
            single<CredentialsRepository> { SecureCredentialsRepository(context, DefaultEventPreferences(context)) }
            // Any call on the profile repository throws.
            single<ProfileRepository> { fake<ProfileRepository> { _, _ -> error("no profile") } }
            single<EventSettingsRepository> { DefaultEventSettingsRepository(context.filesDir) }
            single<DeviceIdProvider> { DeviceIdProvider { "device" } }
            // A badge stream that never emits and a start that does nothing.
            single<BadgeService> { object : BadgeService {
                override val badge = Observable.never<com.allenex.syrefen.services.badge.Badge<*>>()
                override fun start() = Unit
            } }
            // No event is ever pushed, and openEvent completes at once.
            single<EventsManager> { object : EventsManager {
                override fun observeEvent() = Observable.never<com.allenex.syrefen.services.event.EventSnapshot>()
                override fun openEvent(eventId: Long, updateRequired: Boolean) = Completable.complete()
            } }
        }
        startKoin {
            // Properties the Koin modules read by key: the api client config, the time url and a
            // version string.
            properties(mapOf("api.settings" to ClientConfig("https://api.example/", null), "api.url.time" to "https://time.example/", "app.rn.version" to "0.59.5"))
            modules(listOf(apiModule, analyticsModule, scheduleModule, pollsModule, favoritesModule, app))
        }
        // One fixed instant fills every date column of the session.
        val date = Date(1_780_000_000_000)
        // The row id is the session id and locale joined by a dash, the same pattern as the
        // location row's "5-en".
        db.sessionQueries().insert(Session2.Impl("$SESSION-en", SESSION, EVENT, "en", "Keynote", date, date, date, date,
            null, null, null, null, SessionStyle.REPORT, EnumSet.noneOf(SessionAdvancedSettings::class.java)))
        // Location 5 is the one the next line links to the session.
        db.locationQueries().save(LocationRecord.Impl("5-en", 5, EVENT, "en", "Hall A", 0, 40, 41, null))
        // Ties SESSION to location 5 within EVENT.
        db.sessionLocationQueries().insert(SessionLocation.Impl(EVENT, SESSION, 5, 0))
    }

    @After
    fun tearDown() {
        // Koin is stopped before the Rx hooks are reset.
        stopKoin()
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }

    @Test
    fun scheduleKeyOpensTheScheduleOfItsEventAndItsSearch() {
        // flowContext gets the activity, the list ["menu"] and moved::add; the test reads moved to
        // see where the screen goes.
        val view = ScheduleKey(EVENT, "schedule").createView(flowContext(activity, listOf("menu"), moved::add)) as SessionsPagerView

        view.presenter.search()
        // The only key moved to is the search for the same event id that the ScheduleKey carried.
        assertEquals(listOf(ScheduleSearchKey(EVENT)), moved)
    }

    companion object {
        /**
         * Shared by the key, the locale row and every inserted row, so they all belong to one
         * event.
         */
        private const val EVENT = 1001L
        private const val SESSION = 2L
    }
}
