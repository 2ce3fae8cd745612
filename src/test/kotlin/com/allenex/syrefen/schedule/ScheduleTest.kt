package com.allenex.syrefen.schedule

import android.content.Context
import com.allenex.syrefen.Color
import com.allenex.syrefen.analytics.analyticsModule
import com.allenex.syrefen.api.FavoritesApi
import com.allenex.syrefen.api.apiModule
import com.allenex.syrefen.api.mobile.ClientConfig
import com.allenex.syrefen.auth.data.CredentialsRepository
import com.allenex.syrefen.auth.data.SecureCredentialsRepository
import com.allenex.syrefen.db.sqldelight.CoreDatabase
import com.allenex.syrefen.db.sqldelight.CurrentLocale
import com.allenex.syrefen.db.sqldelight.DatabaseHolder
import com.allenex.syrefen.db.sqldelight.Session2
import com.allenex.syrefen.db.sqldelight.LocationRecord
import com.allenex.syrefen.db.sqldelight.SessionGroup
import com.allenex.syrefen.db.sqldelight.SessionLocation
import com.allenex.syrefen.db.sqldelight.SessionStyle
import com.allenex.syrefen.db.sqldelight.SessionTag
import com.allenex.syrefen.db.sqldelight.Tag2
import com.allenex.syrefen.db.sqldelight.TagVisibility
import com.allenex.syrefen.events.ContentInfo
import com.allenex.syrefen.events.DefaultContentInfo
import com.allenex.syrefen.events.DefaultEventPreferences
import com.allenex.syrefen.fake
import com.allenex.syrefen.favorites.FavoritesInteractor
import com.allenex.syrefen.favorites.data.FavoritesData
import com.allenex.syrefen.profile.data.ProfileRepository
import com.allenex.syrefen.schedule.data.ScheduleStore
import com.allenex.syrefen.schedule.data.ScheduleTags
import com.allenex.syrefen.db.sqldelight.Advertisement2
import com.allenex.syrefen.db.sqldelight.AdvertisementBackgroundStyle
import com.allenex.syrefen.db.sqldelight.AdvertisementGroupRelation
import com.allenex.syrefen.db.sqldelight.AdvertisementOnTapAction
import com.allenex.syrefen.schedule.data.SessionsRepository
import com.allenex.syrefen.schedule.ui.common.data.SessionItem
import com.allenex.syrefen.schedule.ui.list.Sessions
import com.allenex.syrefen.schedule.ui.list.SessionsListRouter
import com.allenex.syrefen.schedule.ui.search.ScheduleSearch
import io.reactivex.Observable
import com.allenex.syrefen.schedule.ui.list.SessionsListRow
import com.allenex.syrefen.schedule.ui.pager.sessions.SessionsPage
import com.allenex.syrefen.schedule.ui.pager.sessions.filter.FilterRouter
import com.allenex.syrefen.schedule.ui.pager.favorites.FavoriteSessionsModel
import com.allenex.syrefen.services.app.CurrentEventStore
import com.allenex.syrefen.services.favorites.FavoritesInteractorImpl
import com.squareup.sqldelight.android.AndroidSqliteDriver
import com.syrefen.device.DeviceIdProvider
import kotlinx.coroutines.flow.flowOf
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.Koin
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Calendar
import java.util.Date
import java.util.EnumSet
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ScheduleTest {

    private lateinit var koin: Koin
    private lateinit var sessions: SessionsRepository

    private fun at(day: Int, hour: Int): Date = Calendar.getInstance().apply { set(2026, 5, day, hour, 0, 0); set(Calendar.MILLISECOND, 0) }.time

    private fun session(id: Long, title: String, day: Int, hour: Int) = Session2.Impl(
        "$id-en", id, EVENT, "en", title, at(day, hour), at(day, hour), at(day, hour + 1), at(day, hour + 1),
        null, null, null, null, SessionStyle.REPORT, EnumSet.noneOf(com.allenex.syrefen.db.sqldelight.SessionAdvancedSettings::class.java))

    @Before
    fun setUp() {
        val context = RuntimeEnvironment.getApplication() as Context
        val db = DatabaseHolder.set(AndroidSqliteDriver(DatabaseHolder.schema, context, null))
        db.currentLocaleQueries().upsert(CurrentLocale.Impl(EVENT, "en"))
        val credentials = SecureCredentialsRepository(context, DefaultEventPreferences(context))
        val current = object : CurrentEventStore {
            override fun getCurrent() = EVENT
            override fun setCurrent(current: Long?) = Unit
            override fun observeCurrent() = flowOf(EVENT)
        }
        val app = module {
            single<CoreDatabase> { db }
            single<ContentInfo> { DefaultContentInfo(get()) }
            single<CredentialsRepository> { credentials }
            single<ProfileRepository> { fake<ProfileRepository> { _, _ -> error("no profile") } }
            single<DeviceIdProvider> { DeviceIdProvider { DEVICE } }
            single<FavoritesInteractor> { FavoritesInteractorImpl(get(), FavoritesData(get(), get<FavoritesApi>()), current, get()) }
        }
        val config = ClientConfig("https://api.example/", null)
        koin = startKoin {
            properties(mapOf("api.settings" to config, "api.url.time" to "https://time.example/"))
            modules(listOf(apiModule, analyticsModule, scheduleModule, app))
        }.koin
        sessions = koin.get()

        val stored = listOf(session(1, "Workshop", 2, 14), session(2, "Keynote", 2, 10), session(3, "Closing", 3, 16))
        sessions.insertSessions(stored).blockingAwait()
        sessions.insertTracks(stored.map { SessionGroup.Impl(EVENT, it.serverId, -1) }).blockingAwait()
        koin.get<ScheduleTags>().insertTags(listOf(Tag2.TagModelImpl("7-en", EVENT, 7, "en", "AI", Color(0), TagVisibility.VISIBLE_IN_SCHEDULE))).blockingAwait()
        sessions.insertTagRelations(listOf(SessionTag.Impl(EVENT, 1, 7, 0))).blockingAwait()
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun titles() = sessions.sessions(EVENT, DEVICE).timeout(10, TimeUnit.SECONDS).blockingFirst().map { it.title }

    @Test
    fun eachDayShowsItsSessionsInTimeOrder() {
        val router = object : SessionsListRouter {
            override fun showSession(session: SessionItem.Session) = Unit
            override fun showAdvertisement(advertisement: SessionItem.Advertisement) = Unit
        }
        val page = SessionsPage(EVENT, "1", router, object : FilterRouter { override fun openTags() = Unit })

        val rows = page.rows().timeout(10, TimeUnit.SECONDS).blockingFirst().map { row ->
            when (row) {
                is SessionsListRow.Day -> row.date
                is SessionsListRow.Item -> row.item.title
            }
        }
        assertEquals(listOf(at(2, 0), "Keynote", "Workshop", at(3, 0), "Closing"), rows)
    }

    @Test
    fun advertisementShowsAmongTheDaysSessionsAtItsTime() {
        val store = koin.get<ScheduleStore>()
        store.insertAdvertisements(listOf(Advertisement2.Impl("9-en", 9, EVENT, "en", "Sponsor", at(2, 12), at(2, 13), null, null, true, null,
            AdvertisementOnTapAction.OPEN_SITE, null, "https://sponsor.example/", AdvertisementBackgroundStyle.values()[0], null, null))).blockingAwait()
        store.insertAdvertisementGroups(listOf(AdvertisementGroupRelation.Impl(EVENT, 9, -1))).blockingAwait()
        val page = SessionsPage(EVENT, "1", object : SessionsListRouter {
            override fun showSession(session: SessionItem.Session) = Unit
            override fun showAdvertisement(advertisement: SessionItem.Advertisement) = Unit
        }, object : FilterRouter { override fun openTags() = Unit })

        val day = page.rows().timeout(10, TimeUnit.SECONDS).blockingFirst().filterIsInstance<SessionsListRow.Item>().take(3).map { it.item }
        assertEquals(listOf("Keynote", "Sponsor", "Workshop"), day.map { it.title })
        assertEquals("https://sponsor.example/", (day[1] as SessionItem.Advertisement).url)
    }

    @Test
    fun tagFilterNarrowsTheListAndClearingItRestoresIt() {
        val tags = koin.get<ScheduleTags>()

        tags.confirmTagsSelection(EVENT, listOf(7)).blockingAwait()
        assertEquals(listOf("Workshop"), titles())

        tags.confirmTagsSelection(EVENT, emptyList()).blockingAwait()
        assertEquals(listOf("Keynote", "Workshop", "Closing"), titles())
    }

    @Test
    fun favouritedSessionAppearsOnTheFavouritesPage() {
        val favorites = FavoriteSessionsModel(EVENT)
        val keynote = SessionItem.Session(2, 2, EVENT, "Keynote", at(2, 10), at(2, 11), null, null, emptyList(), false)

        favorites.setFavorite(keynote, true).blockingAwait()

        val items = favorites.favoriteSessions().timeout(10, TimeUnit.SECONDS).blockingFirst().items
        assertEquals(listOf(2L), items.map { (it as SessionItem.Session).entityId })
    }

    @Test
    fun searchFindsASessionByTitle() {
        val found = ScheduleSearch.DefaultViewFactory().results(EVENT, Observable.just("note ")).timeout(10, TimeUnit.SECONDS).blockingFirst()
        assertEquals(listOf("Keynote"), found.map { (it as SessionsListRow.Item).item.title })
    }

    @Test
    fun locationListShowsOnlyTheSessionsHeldThere() {
        val db = koin.get<CoreDatabase>()
        db.locationQueries().save(LocationRecord.Impl("5-en", 5, EVENT, "en", "Hall A", 0, null, null, null))
        sessions.insertLocationRelations(listOf(SessionLocation.Impl(EVENT, 3, 5, 0))).blockingAwait()

        val rows = Sessions.DefaultViewFactory().rows(EVENT, 5, Sessions.Type.LOCATION).timeout(10, TimeUnit.SECONDS).blockingFirst()
        assertEquals(listOf("Closing"), rows.filterIsInstance<SessionsListRow.Item>().map { it.item.title })
    }

    companion object {
        private const val EVENT = 1001L
        private const val DEVICE = "device"
    }
}
