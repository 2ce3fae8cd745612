/*
 * Exercises the session details screen with a real in-memory database and the app's own Koin
 * modules: which tabs the model offers, what the info tab lists and navigates to, and how a poll
 * is opened. setUp starts from an empty database, stores the event locale and starts Koin with the
 * api, analytics, schedule and polls modules plus local bindings. It then inserts one session with
 * one speaker and two locations. Every navigator records its calls in the shared opened list, and
 * tests assert on that list. Koin is global, so it is stopped after each test and started again by
 * the next setUp.
 */
package com.allenex.syrefen.schedule.ui.details

import android.content.Context
import com.allenex.syrefen.analytics.analyticsModule
import com.allenex.syrefen.attendees.data.AttendeesDao
import com.allenex.syrefen.api.apiModule
import com.allenex.syrefen.api.content.entities.EventSettings
import com.allenex.syrefen.api.content.entities.ReactNativeComponent
import com.allenex.syrefen.api.mobile.ClientConfig
import com.allenex.syrefen.attendees.data.AttendeeItem
import com.allenex.syrefen.attendees.data.AttendeeRole
import com.allenex.syrefen.auth.AuthSource
import com.allenex.syrefen.auth.data.CredentialsRepository
import com.allenex.syrefen.auth.data.SecureCredentialsRepository
import com.allenex.syrefen.auth.service.AuthNavigator
import com.allenex.syrefen.db.sqldelight.AttendeeRole as DbRole
import com.allenex.syrefen.db.sqldelight.Attendee2 as DbAttendee
import com.allenex.syrefen.db.sqldelight.CoreDatabase
import com.allenex.syrefen.db.sqldelight.CurrentLocale
import com.allenex.syrefen.db.sqldelight.DatabaseHolder
import com.allenex.syrefen.db.sqldelight.LocationRecord
import com.allenex.syrefen.db.sqldelight.Session2
import com.allenex.syrefen.db.sqldelight.SessionAdvancedSettings
import com.allenex.syrefen.db.sqldelight.SessionLocation
import com.allenex.syrefen.db.sqldelight.SessionSpeaker
import com.allenex.syrefen.db.sqldelight.SessionStyle
import com.allenex.syrefen.events.ContentInfo
import com.allenex.syrefen.events.DefaultContentInfo
import com.allenex.syrefen.events.DefaultEventPreferences
import com.allenex.syrefen.events.DefaultEventSettingsRepository
import com.allenex.syrefen.events.EventSettingsRepository
import com.allenex.syrefen.fake
import com.allenex.syrefen.maps.data.MapData
import com.allenex.syrefen.maps.data.MapLocationDetails
import com.allenex.syrefen.polls.data.Poll
import com.allenex.syrefen.polls.data.PollSettings
import com.allenex.syrefen.polls.data.PollsRepository
import com.allenex.syrefen.polls.pollsModule
import com.allenex.syrefen.profile.data.ProfileRepository
import com.allenex.syrefen.schedule.scheduleModule
import com.allenex.syrefen.schedule.ui.details.info.InfoTab
import com.allenex.syrefen.schedule.ui.details.info.SessionInfoRouter
import com.allenex.syrefen.schedule.ui.details.info.adapter.attachments.Attachment
import com.allenex.syrefen.schedule.ui.details.polls.PollsListener
import com.allenex.syrefen.schedule.ui.details.polls.PollsTab
import com.allenex.syrefen.schedule.ui.details.polls.SessionPollsModel
import com.allenex.syrefen.schedule.ui.details.questions.AttendeeClickListener
import com.allenex.syrefen.services.event.EventsManager
import com.squareup.sqldelight.android.AndroidSqliteDriver
import io.reactivex.Completable
import io.reactivex.Observable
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
import java.io.File
import java.util.Date
import java.util.EnumSet
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SessionDetailsTest {

    private lateinit var koin: Koin
    /**
     * Holds each navigation call in order: formatted strings for id-based calls, a list for calls
     * with several arguments, and the passed object itself for attendees, attachments and files.
     */
    private val opened = mutableListOf<Any>()

    /**
     * Router factory whose navigators append to opened instead of moving to another screen.
     */
    private val routers = object : RouterFactory {
        override fun attendeeNavigator() = object : AttendeeClickListener {
            override fun onAttendeeClick(attendee: AttendeeItem) { opened += attendee }
        }
        override fun infoNavigator() = object : SessionInfoRouter {
            override fun showAttendee(attendeeId: Long, attendeeName: String, role: AttendeeRole) { opened += "attendee $attendeeId $attendeeName" }
            override fun showTag(id: Long) { opened += "tag $id" }
            // add keeps title, map and location together as one entry, and the info test compares
            // that entry as a three-element list.
            override fun showMap(title: String, map: MapData?, location: MapLocationDetails?) { opened.add(listOf(title, map, location)) }
            override fun showLocation(id: Long) { opened += "location $id" }
            override fun openLink(attachment: Attachment) { opened += attachment }
            override fun openFile(attachment: Attachment, file: File) { opened += file }
        }
        override fun pollNavigator() = object : PollsListener {
            override fun openPoll(title: String, settings: PollSettings) { opened.add(listOf(title, settings)) }
        }
    }
    /**
     * Sign-in behaviour that completes at once, so nothing in the model waits on authentication.
     */
    private val auth = object : AuthBehaviourFactory {
        override fun create(authSource: AuthSource) = object : AuthNavigator.NavigatorBehaviour {
            override fun signInNewAttendee() = Completable.complete()
            override fun signInAttendee(attendeeId: Long) = Completable.complete()
        }
    }

    /**
     * Polls are always enabled and questions follow the argument. The single component has POLL
     * view type and an asset bundle path, which the polls test reads back from the poll settings.
     */
    private fun settings(questions: Boolean) = EventSettings(
        settings = EventSettings.Settings(questions = EventSettings.Settings.Feature(questions), polls = EventSettings.Settings.Feature(true)),
        _components = listOf(ReactNativeComponent(id = "9", settings = ReactNativeComponent.Settings(
            path = "polls.bundle", contentType = ReactNativeComponent.ContentType.ASSET, viewType = ReactNativeComponent.ReactViewType.POLL)))
    )

    @Before
    fun setUp() {
        val context = RuntimeEnvironment.getApplication() as Context
        // A null database name gives an in-memory SQLite database, so each test begins with no
        // rows.
        val db = DatabaseHolder.set(AndroidSqliteDriver(DatabaseHolder.schema, context, null))
        // Marks "en" as the event's current locale, the same locale every row inserted below uses.
        db.currentLocaleQueries().upsert(CurrentLocale.Impl(EVENT, "en"))
        val app = module {
            single<CoreDatabase> { db }
            single<ContentInfo> { DefaultContentInfo(get()) }
            single<CredentialsRepository> { SecureCredentialsRepository(context, DefaultEventPreferences(context)) }
            single<ProfileRepository> { fake<ProfileRepository> { _, _ -> error("no profile") } }
            single<AttendeesDao> { fake<AttendeesDao> { _, _ -> error("no attendees") } }
            single<EventSettingsRepository> { DefaultEventSettingsRepository(context.filesDir) }
            single<EventsManager> { object : EventsManager {
                override fun observeEvent() = Observable.never<com.allenex.syrefen.services.event.EventSnapshot>()
                override fun openEvent(eventId: Long, updateRequired: Boolean) = Completable.complete()
            } }
        }
        koin = startKoin {
            // Configuration values the listed modules look up by key when they are created.
            properties(mapOf("api.settings" to ClientConfig("https://api.example/", null), "api.url.time" to "https://time.example/", "app.rn.version" to "0.59.5"))
            modules(listOf(apiModule, analyticsModule, scheduleModule, pollsModule, app))
        }.koin

        // One fixed instant serves as all four session dates. No assertion here depends on time.
        val date = Date(1_780_000_000_000)
        db.sessionQueries().insert(Session2.Impl("$SESSION-en", SESSION, EVENT, "en", "Keynote", date, date, date, date,
            null, null, null, "Opening talk", SessionStyle.REPORT, EnumSet.noneOf(SessionAdvancedSettings::class.java)))
        // Speaker 31 is linked to the session at position 0 on the next line. The info test
        // expects an attendee navigation call with this id and the full name.
        db.attendeeQueries().insert(DbAttendee.Impl("31-en", 31, EVENT, "en", "Ann", "Lee", "Acme", "CTO", null, null, "t", 0L, DbRole.SPEAKER, true, false))
        db.sessionSpeakerQueries().insert(SessionSpeaker.Impl(EVENT, SESSION, 31, 0))
        // Location 5 carries map 40 and map location 41, so opening it shows a map. Location 6 has
        // neither, so opening it goes to the location itself. The info test asserts both outcomes.
        db.locationQueries().save(LocationRecord.Impl("5-en", 5, EVENT, "en", "Hall A", 0, 40, 41, null))
        db.locationQueries().save(LocationRecord.Impl("6-en", 6, EVENT, "en", "Lobby", 1, null, null, null))
        // Positions 0 and 1 match the order the info test expects: the hall's map first, then
        // location 6.
        db.sessionLocationQueries().insert(SessionLocation.Impl(EVENT, SESSION, 5, 0))
        db.sessionLocationQueries().insert(SessionLocation.Impl(EVENT, SESSION, 6, 1))
    }

    @After
    fun tearDown() {
        // startKoin fails if Koin is already running, so each test must stop it before the next
        // setUp runs.
        stopKoin()
    }

    /**
     * Builds a fresh model and blocks for its first state, failing if none arrives within ten
     * seconds.
     */
    private fun tabs() = SessionDetailsModel(SESSION, EVENT, routers, auth).observeSessionDetails()
        .timeout(10, TimeUnit.SECONDS).blockingFirst()

    @Test
    fun detailsShowPollsInfoAndQuestionsTabsWhenTheEventHasThem() {
        koin.get<EventSettingsRepository>().saveSettings(EVENT, "en", settings(questions = true)).blockingAwait()
        // Polls are saved before the model is built, so the first state already includes them.
        koin.get<PollsRepository>().savePolls(EVENT, listOf(Poll(1, EVENT, SESSION, "Rate it", true)))

        val state = tabs()
        assertEquals("Keynote", state.session.title)
        // Tabs are positional: polls, info, questions.
        assertEquals(listOf(SessionDetailsTab.Type.POLLS, SessionDetailsTab.Type.INFO, SessionDetailsTab.Type.QUESTIONS), state.tabs.map { it?.type })
    }

    @Test
    fun withoutPollsOrQuestionsOnlyTheInfoTabIsLeftUntilPollsArrive() {
        koin.get<EventSettingsRepository>().saveSettings(EVENT, "en", settings(questions = false)).blockingAwait()

        // A test observer is used instead of blockingFirst, so later emissions can be awaited on
        // the same subscription.
        val states = SessionDetailsModel(SESSION, EVENT, routers, auth).observeSessionDetails().test().awaitCount(1)
        // An absent tab is a null slot, so info stays in the middle position.
        assertEquals(listOf(null, SessionDetailsTab.Type.INFO, null), states.values().last().tabs.map { it?.type })

        // Polls arriving while the screen is shown bring the polls tab without a session change.
        koin.get<PollsRepository>().savePolls(EVENT, listOf(Poll(1, EVENT, SESSION, "Rate it", true)))
        // awaitCount returns on timeout without failing. The assertion below is what catches a
        // missing second state.
        states.awaitCount(2)
        assertEquals(listOf(SessionDetailsTab.Type.POLLS, SessionDetailsTab.Type.INFO, null), states.values().last().tabs.map { it?.type })
        // Ends the subscription so the model stops observing the database after the test.
        states.dispose()
    }

    @Test
    fun infoShowsSpeakersAndLocationsAndOpensTheLocationMap() {
        // Uses the info tab directly with the recording router. This test saves no event settings.
        val tab = InfoTab(SESSION, EVENT, routers.infoNavigator())
        val info = tab.info().timeout(10, TimeUnit.SECONDS).blockingFirst()
        assertEquals("Opening talk", info.details?.description)
        assertEquals(listOf("Ann"), info.speakers.map { it.firstName })

        // single fails unless exactly one speaker is listed.
        tab.openSpeaker(info.speakers.single())
        info.locations.forEach(tab::openLocation)
        // Expected entries: the speaker navigation as a string, the hall's map as a
        // title/map/location list, and location 6 as a location navigation.
        assertEquals(listOf("attendee 31 Ann Lee", listOf("Hall A", MapData(40), MapLocationDetails(41)), "location 6"), opened)
    }

    @Test
    fun aPollOpensInThePollsComponentWithItsId() {
        koin.get<EventSettingsRepository>().saveSettings(EVENT, "en", settings(questions = false)).blockingAwait()
        koin.get<PollsRepository>().savePolls(EVENT, listOf(Poll(7, EVENT, SESSION, "Rate it", true)))
        val tab = PollsTab(SESSION, EVENT, routers.pollNavigator())
        // The model's event and session match the tab's, so it sees the poll saved above.
        val model = SessionPollsModel(EVENT, SESSION)

        // Destructures the only poll/settings pair, and single fails if the tab yields none or
        // several.
        val (poll, settings) = tab.polls(model).timeout(10, TimeUnit.SECONDS).blockingFirst().single()
        tab.open(model, poll, settings)

        assertEquals("polls.bundle", settings.path)
        assertEquals(listOf("Rate it", settings), opened.single())
        // The poll's id reaches the component through its properties as a Long, here 7.
        assertEquals(7L, settings.properties?.get("pollId"))
    }

    companion object {
        /**
         * The event id is shared by the locale row, every inserted row and every model in these
         * tests.
         */
        private const val EVENT = 1001L
        private const val SESSION = 2L
    }
}
