/*
 * Runs the attendee search model and the search screen over an in-memory SQLDelight database and
 * the app's API, attendees and analytics modules, with a stub server behind the API.
 * storeAttendees writes three attendees of the event, together with the name values the search
 * matches on. The model test checks the blank, no-match and match results, then favouriting on the
 * device and on the server. The screen test types into the query field and checks the hint, the
 * list and the move a row click causes.
 */
package com.allenex.syrefen.attendees.ui.search

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.allenex.syrefen.awaitFirst
import com.allenex.syrefen.fake
import com.allenex.syrefen.layOutUntil
import com.allenex.syrefen.setPicasso
import com.allenex.syrefen.ui.attendees.AttendeeKey
import com.allenex.syrefen.ui.attendees.AttendeesSearchKey
import com.squareup.picasso.Picasso
import flow.flowContext
import org.robolectric.Robolectric
import ru.community.kvalter2017.R
import androidx.room.Room
import com.allenex.syrefen.analytics.analyticsModule
import com.allenex.syrefen.api.FavoritesApi
import com.allenex.syrefen.api.apiModule
import com.allenex.syrefen.api.mobile.ClientConfig
import com.allenex.syrefen.attendees.attendeesModule
import com.allenex.syrefen.attendees.data.AttendeeItem
import com.allenex.syrefen.attendees.data.AttendeeRole
import com.allenex.syrefen.attendees.data.AttendeesDao
import com.allenex.syrefen.auth.data.CredentialsRepository
import com.allenex.syrefen.auth.data.CredentialsRepository.Credentials
import com.allenex.syrefen.auth.data.SecureCredentialsRepository
import com.allenex.syrefen.db.sqldelight.AttendeeRole as DbRole
import com.allenex.syrefen.db.sqldelight.AttendeeTextValue
import com.allenex.syrefen.db.sqldelight.Attendee2 as DbAttendee
import com.allenex.syrefen.db.sqldelight.CoreDatabase
import com.allenex.syrefen.db.sqldelight.CurrentLocale
import com.allenex.syrefen.db.sqldelight.DatabaseHolder
import com.allenex.syrefen.events.ContentInfo
import com.allenex.syrefen.events.DefaultContentInfo
import com.allenex.syrefen.events.DefaultEventPreferences
import com.allenex.syrefen.events.EventLocaleRepository
import com.allenex.syrefen.events.EventPreferences
import com.allenex.syrefen.favorites.FavoritesInteractor
import com.allenex.syrefen.favorites.data.FavoritesData
import com.allenex.syrefen.meetings.data.MeetingRepository
import com.allenex.syrefen.meetings.data.MeetingsDatabase
import com.allenex.syrefen.profile.data.ProfileRepository
import com.allenex.syrefen.services.app.CurrentEventStore
import com.allenex.syrefen.services.favorites.FavoritesInteractorImpl
import com.squareup.sqldelight.android.AndroidSqliteDriver
import com.syrefen.device.DeviceIdProvider
import io.reactivex.Observable
import kotlinx.coroutines.flow.flowOf
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.Session
import stubs.server.StubServer

/** The attendee search as the search screen drives it, over the event's stored attendees. */
@RunWith(RobolectricTestRunner::class)
class AttendeesSearchTest {
    private val server = StubServer.start()
    private val context = RuntimeEnvironment.getApplication() as Context
    private val e = 1001L
    private val config = ClientConfig("https://api.example/", null).apply { token = "token-21" }
    /**
     * Passing null as the name gives an in-memory database. The event's current locale is stored
     * as en, the locale the attendee rows below are written in.
     */
    private val db: CoreDatabase = DatabaseHolder.set(AndroidSqliteDriver(DatabaseHolder.schema, context, null))
        .also { it.currentLocaleQueries().upsert(CurrentLocale.Impl(e, "en")) }

    /**
     * Koin is built with each test instance and stopped in tearDown, so each test gets fresh
     * singletons over its own database.
     */
    private val koin = startKoin {
        properties(mapOf("api.settings" to config, "api.url.time" to "https://time.example/"))
        modules(listOf(apiModule, analyticsModule, attendeesModule, module {
            single { db }
            single<ContentInfo> { DefaultContentInfo(get()) }
            single<EventPreferences> { DefaultEventPreferences(context) }
            // Locale lookups always answer en, matching the locale of the stored rows.
            single<EventLocaleRepository> { object : EventLocaleRepository {
                override fun observeLocale(eventId: Long) = flowOf("en")
                override suspend fun getCurrentLocale(eventId: Long) = "en"
            } }
            // The signed-in profile is attendee 21, answered through getProfileId.
            single { fake<ProfileRepository>("getProfileId" to Observable.just(21L)) }
            // Meetings use an in-memory Room database. Main-thread queries are allowed because
            // Robolectric runs the test on the main thread.
            single { MeetingRepository(Room.inMemoryDatabaseBuilder(context, MeetingsDatabase::class.java).allowMainThreadQueries().build().getMeetingDao()) }
            // This device id is the one pageFavoriteAttendees is asked with in the favourite
            // checks.
            single { DeviceIdProvider { "device" } }
            single<CredentialsRepository> { SecureCredentialsRepository(context, get()) }
            // Favourites are kept in the same database and sent through the real favourites API,
            // for an event store fixed on this test's event.
            single<FavoritesInteractor> { FavoritesInteractorImpl(get(), FavoritesData(db, get<FavoritesApi>()), object : CurrentEventStore {
                override fun getCurrent() = e
                override fun setCurrent(current: Long?) = Unit
                override fun observeCurrent() = flowOf(e)
            }, get()) }
        }))
    }.koin

    @After
    fun tearDown() {
        stopKoin()
        // Picasso is reset as well as Koin, since the screen test installs one.
        setPicasso(null)
    }

    /**
     * Only an attendees result has names. Any other result fails the cast and so fails the test.
     */
    private fun SearchResult.names() = (this as SearchResult.AttendeesResult).attendees.map { "${it!!.firstName} ${it.lastName}" }

    /**
     * Attendee 21 is the signed-in profile; 22 and 23 are the ones searched for.
     */
    private fun storeAttendees() {
        koin.get<AttendeesDao>().insertAttendees(listOf(
            DbAttendee.Impl("21-en", 21, e, "en", "Dmitry", "Orlov", "Acme", "Dev", null, null, "t", 0L, DbRole.ATTENDEE, true, false),
            DbAttendee.Impl("22-en", 22, e, "en", "Anna", "Petrova", "Acme", "CTO", null, null, "t", 0L, DbRole.ATTENDEE, true, false),
            DbAttendee.Impl("23-en", 23, e, "en", "Boris", "Annenkov", "Beta", "Dev", null, null, "t", 0L, DbRole.ATTENDEE, true, false)
        )).blockingAwait()
        // The text values the search matches on, stored as the update stores them, with the DAO's "insertFieldValues".
        koin.get<AttendeesDao>().insertFieldValues(listOf(21L to "Dmitry Orlov", 22L to "Anna Petrova", 23L to "Boris Annenkov").flatMap { (id, name) ->
            name.split(' ').zip(listOf("firstName", "lastName")).map { (v, f) -> AttendeeTextValue.Impl(id, f, "en", "text", v) } }).blockingAwait()
    }

    @Test
    fun attendeeIsFoundByNameAndMadeAFavourite() {
        storeAttendees()
        val search = AttendeesSearchModel(context, e, AttendeeRole.ATTENDEE, AttendeesSearch.Type.ATTENDEE)

        // A query of only spaces counts as empty and gives the placeholder. A word matching no
        // stored value gives not found.
        assertTrue(search.search("  ").awaitFirst() is SearchResult.PlaceholderResult)
        assertTrue(search.search("Zed").awaitFirst() is SearchResult.NotFoundResult)
        // Each word of the query may match a different field: anna matches Anna's first name and
        // petr her last name. Boris Annenkov has no value matching anna, so one name comes back.
        assertEquals(listOf("Anna Petrova"), search.search("anna petr").awaitFirst().names())

        // Signed in, the star is saved on the device and sent to the server.
        server.store.sessions["token-21"] = Session(e, 21)
        // Credentials for 21 are stored with the same token the server session was just given, so
        // the favourite request is accepted.
        koin.get<CredentialsRepository>().saveCredentials(e, Credentials(21, "token-21")).blockingAwait()
        val anna = (search.search("anna").awaitFirst() as SearchResult.AttendeesResult).attendees.single { it!!.attendeeId == 22L }!!
        search.setFavorite(anna, true).blockingAwait()
        // The favourite is read back from the device's store under the event and this device id.
        assertEquals(listOf(22L), koin.get<AttendeesDao>().pageFavoriteAttendees(e, "device", emptyList()).awaitFirst().map { it!!.attendeeId })
        // The server holds one favourite not marked deleted, of type attendee, for 22.
        assertEquals(listOf("attendee" to 22L), server.store.favorites.filter { !it.deleted }.map { it.type to it.entityId })
        search.setFavorite(anna, false).blockingAwait()
        // Clearing the star removes it from the device's favourites.
        assertEquals(0, koin.get<AttendeesDao>().pageFavoriteAttendees(e, "device", emptyList()).awaitFirst().size)
    }

    @Test
    fun searchScreenShowsTheAttendeesFoundAndOpensOne() {
        storeAttendees()
        // The rows load photos through Picasso, which the app's start sets up.
        setPicasso(Picasso.Builder(context).build())
        // Collects every key the screen asks to move to, through the flow context.
        val moved = mutableListOf<Any>()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = AttendeesSearchKey(e, AttendeeRole.ATTENDEE, AttendeesSearch.Type.ATTENDEE).createView(flowContext(activity, listOf("menu"), moved::add))
        activity.setContentView(view)
        val message = view.findViewById<TextView>(R.id.attendees_search_message)
        val list = view.findViewById<RecyclerView>(R.id.attendees_search_list)
        // Lays the screen out until the check holds, failing with this message if it never does.
        fun waitFor(check: () -> Boolean) = view.layOutUntil(200, "the screen never showed it", check)

        // Nothing typed: the hint, no list.
        waitFor { message.visibility == View.VISIBLE && message.text == context.getString(R.string.attendees_search_placeholder) }
        view.findViewById<EditText>(R.id.attendees_search_query).setText("petrova")
        // Typing petrova shows the list with a single row, Anna's.
        waitFor { list.visibility == View.VISIBLE && list.childCount == 1 }
        assertEquals("Anna Petrova", list.getChildAt(0).findViewById<TextView>(R.id.attendee_item_name).text.toString())

        list.getChildAt(0).performClick()
        // A row click moves once, to the key of attendee 22 with her name and role.
        assertEquals(listOf(AttendeeKey(e, 22, "Anna Petrova", AttendeeRole.ATTENDEE)), moved)
        view.findViewById<EditText>(R.id.attendees_search_query).setText(" ")
        // A query of one space brings the hint back and hides the list.
        waitFor { message.visibility == View.VISIBLE && list.visibility == View.GONE }
    }
}
