/*
 * Builds the attendee pager screen the way the app does. Koin runs the real api, analytics and
 * attendees modules plus a test module with an in-memory SQLDelight database, a fixed "en" locale,
 * a signed-out profile, in-memory Room meetings, a silent badge service and a favourites
 * interactor tied to event `e`. openList stores 200 attendees and event settings that name the
 * attendees component. It then lets the factory's AttendeesKey create the view in a flow context
 * whose navigation callback records keys in `moved`. The tests lay the view out until the expected
 * rows appear, then check paging, the index bar, the keys navigated to and the favourites tab.
 */
package com.allenex.syrefen.attendees.pager

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.room.Room
import com.allenex.syrefen.analytics.analyticsModule
import com.allenex.syrefen.api.FavoritesApi
import com.allenex.syrefen.api.apiModule
import com.allenex.syrefen.api.content.entities.AttendeesComponent
import com.allenex.syrefen.api.content.entities.EventSettings
import com.allenex.syrefen.api.content.entities.SpeakersComponent
import com.allenex.syrefen.api.mobile.ClientConfig
import com.allenex.syrefen.attendees.attendeesModule
import com.allenex.syrefen.attendees.data.AttendeeRole
import com.allenex.syrefen.attendees.data.AttendeesDao
import com.allenex.syrefen.attendees.ui.pager.common.AttendeesListView
import com.allenex.syrefen.attendees.ui.search.AttendeesSearch
import com.allenex.syrefen.auth.data.CredentialsRepository
import com.allenex.syrefen.auth.data.SecureCredentialsRepository
import com.allenex.syrefen.db.sqldelight.AttendeeRole as DbRole
import com.allenex.syrefen.db.sqldelight.Attendee2 as DbAttendee
import com.allenex.syrefen.db.sqldelight.CoreDatabase
import com.allenex.syrefen.db.sqldelight.CurrentLocale
import com.allenex.syrefen.db.sqldelight.DatabaseHolder
import com.allenex.syrefen.events.ContentInfo
import com.allenex.syrefen.events.DefaultContentInfo
import com.allenex.syrefen.events.DefaultEventPreferences
import com.allenex.syrefen.events.DefaultEventSettingsRepository
import com.allenex.syrefen.events.EventLocaleRepository
import com.allenex.syrefen.events.EventPreferences
import com.allenex.syrefen.events.EventSettingsRepository
import com.allenex.syrefen.fake
import com.allenex.syrefen.favorites.FavoritesInteractor
import com.allenex.syrefen.favorites.data.FavoritesData
import com.allenex.syrefen.layOutUntil
import com.allenex.syrefen.meetings.data.MeetingRepository
import com.allenex.syrefen.meetings.data.MeetingsDatabase
import com.allenex.syrefen.profile.data.ProfileRepository
import com.allenex.syrefen.services.app.CurrentEventStore
import com.allenex.syrefen.services.badge.BadgeService
import com.allenex.syrefen.services.event.AttendeesEventComponent
import com.allenex.syrefen.services.event.EventComponentViewKeyFactory
import com.allenex.syrefen.services.event.SpeakersEventComponent
import com.allenex.syrefen.services.favorites.FavoritesInteractorImpl
import com.allenex.syrefen.ui.attendees.AttendeeKey
import com.allenex.syrefen.ui.attendees.AttendeesKey
import com.allenex.syrefen.ui.attendees.AttendeesSearchKey
import com.google.android.material.tabs.TabLayout
import com.squareup.sqldelight.android.AndroidSqliteDriver
import com.syrefen.device.DeviceIdProvider
import flow.flowContext
import io.reactivex.Observable
import kotlinx.coroutines.flow.flowOf
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import ru.community.kvalter2017.R

/** The attendee list as the menu opens it: both tabs over the event's stored attendees. */
@RunWith(RobolectricTestRunner::class)
class AttendeesPagerTest {
    /**
     * setup() takes the activity through create, start and resume, so views set on it get laid
     * out.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val context = activity.applicationContext as Context
    private val e = 1001L
    /**
     * A null database name gives an in-memory database; the "en" locale row for `e` is written
     * before anything reads it.
     */
    private val db: CoreDatabase = DatabaseHolder.set(AndroidSqliteDriver(DatabaseHolder.schema, context, null))
        .also { it.currentLocaleQueries().upsert(CurrentLocale.Impl(e, "en")) }

    /**
     * Koin is started in a field initializer, so each test instance starts its own, and tearDown
     * stops it.
     */
    private val koin = startKoin {
        properties(mapOf("api.settings" to ClientConfig("https://api.example/", null), "api.url.time" to "https://time.example/"))
        modules(listOf(apiModule, analyticsModule, attendeesModule, module {
            single { db }
            single<ContentInfo> { DefaultContentInfo(get()) }
            single<EventPreferences> { DefaultEventPreferences(context) }
            single<EventSettingsRepository> { DefaultEventSettingsRepository(context.filesDir) }
            single<EventLocaleRepository> { object : EventLocaleRepository {
                override fun observeLocale(eventId: Long) = flowOf("en")
                override suspend fun getCurrentLocale(eventId: Long) = "en"
            } }
            // Signed out: no profile, so no meetings to mark.
            single { fake<ProfileRepository>("getProfileId" to Observable.just(-1L)) }
            // Room rejects queries on the main thread unless allowed, and the test drives
            // everything on the main thread.
            single { MeetingRepository(Room.inMemoryDatabaseBuilder(context, MeetingsDatabase::class.java).allowMainThreadQueries().build().getMeetingDao()) }
            single { DeviceIdProvider { "device" } }
            // The badge stream never emits, so no badge reaches the screen.
            single<BadgeService> { object : BadgeService {
                override val badge = Observable.never<com.allenex.syrefen.services.badge.Badge<*>>()
                override fun start() = Unit
            } }
            single<CredentialsRepository> { SecureCredentialsRepository(context, get()) }
            // The current-event store always answers `e`, so stars are written for this event.
            single<FavoritesInteractor> { FavoritesInteractorImpl(get(), FavoritesData(db, get<FavoritesApi>()), object : CurrentEventStore {
                override fun getCurrent() = e
                override fun setCurrent(current: Long?) = Unit
                override fun observeCurrent() = flowOf(e)
            }, get()) }
        }))
    }.koin

    /**
     * Collects, in order, each key the screen navigates to through the flow context.
     */
    private val moved = mutableListOf<Any>()

    @After
    fun tearDown() = stopKoin()

    /** 200 attendees, Ann A000 to Ann Z006: eight under each of A to R, seven under the rest. */
    private fun openList(): AttendeesPagerView {
        // Attendee i is named "Ann", with the letter 'A' + i % 26 and the number i / 26 in three
        // digits: i = 12 gives M000, i = 181 gives Z006, and i = 199 gives R007.
        koin.get<AttendeesDao>().insertAttendees((0 until 200).map { i ->
            DbAttendee.Impl("$i-en", i.toLong(), e, "en", "Ann", "${'A' + i % 26}%03d".format(i / 26), null, null, null, null, null, 0L, DbRole.ATTENDEE, true, false)
        }).blockingAwait()
        // The component is stored with the title "Guests", which the first tab shows even though
        // the key below is made from a component without a title.
        koin.get<EventSettingsRepository>().saveSettings(e, "en", EventSettings(_components = listOf(AttendeesComponent(id = "attendees", title = "Guests")))).blockingAwait()
        // The factory maps an attendees component to an AttendeesKey.
        val key = EventComponentViewKeyFactory().key(AttendeesEventComponent(e, AttendeesComponent(id = "attendees"))) as AttendeesKey
        // The history ["menu"] is passed to flowContext along with the navigation callback;
        // setContentView attaches the view so that layout runs.
        return (key.createView(flowContext(activity, listOf("menu"), moved::add)) as AttendeesPagerView).also { activity.setContentView(it) }
    }

    /**
     * Every wait in these tests goes through layOutUntil with the same limit of 300 and the same
     * failure message.
     */
    private fun View.waitFor(check: () -> Boolean) = layOutUntil(300, "the list never showed it", check)

    /** The list of the selected tab, once the pager shows one. */
    private fun AttendeesPagerView.shown(): AttendeesListView {
        // The pager's content holds exactly one child, the list of the selected tab, once it is
        // shown.
        waitFor { findViewById<ViewGroup>(R.id.pager_view_content).childCount == 1 }
        return findViewById<ViewGroup>(R.id.pager_view_content).getChildAt(0) as AttendeesListView
    }

    /**
     * Gives null while no row has been laid out yet.
     */
    private fun AttendeesListView.firstName() = list.getChildAt(0)?.findViewById<TextView>(R.id.attendee_item_name)?.text?.toString()

    @Test
    fun listPagesThroughAllAttendeesAndItsIndexJumps() {
        val view = openList()
        val all = view.shown()
        view.waitFor { all.firstName() == "Ann A000" }
        // The adapter counts all 200 attendees even though later pages are not loaded yet.
        assertEquals(200, all.adapter.itemCount)
        // The All tab is named as the event names the menu item.
        view.waitFor { view.findViewById<TabLayout>(R.id.pager_view_tabs).getTabAt(0)?.text == "Guests" }

        // The last page loads when the list is scrolled to its end.
        all.list.scrollToPosition(199)
        // Position 199 stays null until scrolling brings its page in.
        view.waitFor { all.adapter.currentList?.get(199) != null }
        // Z006 (i = 181) sorts last of the 200 names.
        assertEquals("Z006", all.adapter.currentList!![199]!!.lastName)

        // "M" is the 13th letter: the list jumps to the first of its eight.
        view.waitFor { all.indexBar.childCount == 26 }
        // Child 12 is "M", because the children run from A.
        all.indexBar.getChildAt(12).performClick()
        view.waitFor { all.firstName() == "Ann M000" }
        // The letters A to L each have eight attendees, so 12 × 8 = 96 rows come before M000.
        assertEquals(96, (all.list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())

        // Tapping M000 (i = 12) records an AttendeeKey with that id, the full name and the
        // attendee role.
        all.list.getChildAt(0).performClick()
        // The search menu action records a search key for attendees.
        view.findViewById<Toolbar>(R.id.pager_view_toolbar).menu.performIdentifierAction(R.id.search, 0)
        assertEquals(listOf(AttendeeKey(e, 12, "Ann M000", AttendeeRole.ATTENDEE), AttendeesSearchKey(e, AttendeeRole.ATTENDEE, AttendeesSearch.Type.ATTENDEE)), moved)
        // A speakers component maps to the same kind of key with the SPEAKER role; no view is
        // needed to check this.
        assertEquals(AttendeesKey(e, "speakers", AttendeeRole.SPEAKER), EventComponentViewKeyFactory().key(SpeakersEventComponent(e, SpeakersComponent(id = "speakers"))))
    }

    @Test
    fun aStarredAttendeeIsOnTheFavouritesTab() {
        val view = openList()
        val all = view.shown()
        view.waitFor { all.firstName() == "Ann A000" }
        // Stars Ann A000, the first row.
        all.list.getChildAt(0).findViewById<CheckBox>(R.id.attendee_item_favorite).performClick()

        // Tab 1 is the favourites tab.
        view.findViewById<TabLayout>(R.id.pager_view_tabs).getTabAt(1)!!.select()
        val favorites = view.shown()
        // `favorites !== all` makes sure the pager has put the other tab's list in place before
        // its count and first row are checked.
        view.waitFor { favorites !== all && favorites.adapter.itemCount == 1 && favorites.firstName() == "Ann A000" }
        assertEquals(true, favorites.list.getChildAt(0).findViewById<CheckBox>(R.id.attendee_item_favorite).isChecked)
    }
}
