/*
 * Drives an attendee's details screen against a stub server, over the app's real API, attendees
 * and meetings modules, with Koin overrides for everything else. The signed-in side is attendee
 * 21, whose credentials are saved before any test runs, and the details shown are attendee 22's.
 * Meetings are asked for, cancelled and confirmed through the screen's buttons and popup menu.
 * Each step is checked both in the stub server's store and in the list the tab shows. The screen
 * loads asynchronously, so every check waits through until, which fails with the given description
 * if the condition never holds.
 */
package com.allenex.syrefen.attendees.ui.details

import android.content.Context
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.allenex.syrefen.all
import com.allenex.syrefen.api.MeetingsApi
import com.allenex.syrefen.api.apiModule
import com.allenex.syrefen.api.common.entities.formatDate
import com.allenex.syrefen.api.content.entities.ChatComponent
import com.allenex.syrefen.api.content.entities.EventSettings
import com.allenex.syrefen.api.mobile.ClientConfig
import com.allenex.syrefen.api.mobile.MobileApi
import com.allenex.syrefen.api.mobile.entities.operations.MeetingCreateRequest
import com.allenex.syrefen.attendees.attendeesModule
import com.allenex.syrefen.attendees.data.AttendeeRole
import com.allenex.syrefen.attendees.data.AttendeesDao
import com.allenex.syrefen.attendees.ui.details.meetings.AttendeeMeetingView
import com.allenex.syrefen.attendees.ui.details.meetings.AttendeeMeetingItem
import com.allenex.syrefen.attendees.ui.details.meetings.MeetingItemView
import com.allenex.syrefen.auth.data.CredentialsRepository
import com.allenex.syrefen.chats.ui.messages.ChatMessages
import com.allenex.syrefen.auth.data.CredentialsRepository.Credentials
import com.allenex.syrefen.auth.data.SecureCredentialsRepository
import com.allenex.syrefen.auth.service.AuthNavigator
import com.allenex.syrefen.auth.service.AuthNavigatorFactory
import com.allenex.syrefen.events.ContentInfo
import com.allenex.syrefen.events.DefaultEventPreferences
import com.allenex.syrefen.events.EventLocaleRepository
import com.allenex.syrefen.events.EventSettingsRepository
import com.allenex.syrefen.fake
import com.allenex.syrefen.idleUntil
import com.allenex.syrefen.meetings.data.Meeting.Status
import com.allenex.syrefen.meetings.meetingsModule
import com.allenex.syrefen.profile.data.ProfileRepository
import com.allenex.syrefen.profile.data.ProfileSettingsRepository
import com.allenex.syrefen.ui.attendees.AttendeeKey
import com.minyushov.adapter.CompositeAdapter
import com.syrefen.device.DeviceIdProvider
import flow.flowContext
import io.reactivex.Observable
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flowOf
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowPopupMenu
import ru.community.kvalter2017.R
import stubs.server.Session
import stubs.server.StubServer

/** The meeting and chat tabs of an attendee's details, signed in as attendee 21, with attendee 22 on the stub server. */
@RunWith(RobolectricTestRunner::class)
class AttendeeMeetingTest {
    private val e = 1001L
    /**
     * Both sessions are registered so the server accepts either token. The second test switches
     * the client to 22's token to create a meeting from 22's side.
     */
    private val server = StubServer.start().also {
        it.store.sessions["details-21"] = Session(e, 21)
        it.store.sessions["details-22"] = Session(e, 22)
    }
    private val context = RuntimeEnvironment.getApplication()
    private val config = ClientConfig("https://api.example/", null).apply { token = "details-21" }

    private val chatsOn = EventSettings(_components = listOf(ChatComponent(settings = ChatComponent.Settings(true))))

    /**
     * Koin starts when the test instance is built, and 21's credentials are saved right after, so
     * the screen opens already signed in.
     */
    private val koin = startKoin {
        androidContext(context)
        properties(mapOf("api.settings" to config, "api.url.time" to "https://time.example/", "meetings.db.name" to "details-meetings"))
        // override = true lets this module replace definitions of the same type from the real
        // modules listed before it.
        modules(listOf(apiModule, attendeesModule, meetingsModule, module(override = true) {
            single<CredentialsRepository> { SecureCredentialsRepository(context, DefaultEventPreferences(context)) }
            single { fake<ProfileRepository> { name, _ -> if (name == "observeProfileId") flowOf(21L) else error(name) } }
            // Any call on the navigator throws, so a flow that tried to send the user to sign in
            // would fail the test.
            single { fake<AuthNavigatorFactory> { _, _ -> fake<AuthNavigator> { name, _ -> error(name) } } }
            single { fake<ContentInfo> { _, _ -> Observable.just("en") } }
            single { fake<EventLocaleRepository> { _, _ -> flowOf("en") } }
            // The settings come back with chats on whichever way they are asked for: as a flow for
            // observeSettings and as an Observable otherwise. This is why the chat option appears
            // in the popup menu.
            single { fake<EventSettingsRepository> { name, _ -> chatsOn.let { if (name == "observeSettings") flowOf(it) else Observable.just(it) } } }
            // The chat view is a plain text view naming the fourth argument, which the chat tab
            // test looks for as the attendee's name.
            single { fake<ChatMessages.ViewFactory> { _, args -> TextView(args[0] as Context).apply { text = "Chat with ${args[3]}" } } }
            // The attendee row never arrives and every other DAO call yields an empty flow, so the
            // screen works only from what the key carries.
            single { fake<AttendeesDao> { name, _ -> if (name == "getAttendeeRow") Observable.never<Any>() else emptyFlow<Any>() } }
            single { fake<ProfileSettingsRepository> { _, _ -> emptyFlow<Any>() } }
            single { DeviceIdProvider { "dev" } }
        }))
    }.koin.also { it.get<CredentialsRepository>().saveCredentials(e, Credentials(21, "details-21")).blockingAwait() }

    init {
        // Meetings of 21 and 22 that other tests left going are cancelled first.
        (live(21, 22) + live(22, 21)).forEach { koin.get<MeetingsApi>().cancelMeeting(it.id).blockingGet() }
    }

    @After
    fun tearDown() = stopKoin()

    private fun until(what: String, done: () -> Boolean) = idleUntil(500, 20, "never: $what", done)

    private inline fun <reified T : View> View.find(): T? = all().filterIsInstance<T>().firstOrNull()

    /**
     * Only a shown button with exactly this text counts, so a button that has been hidden reads as
     * null.
     */
    private fun View.button(text: String): Button? = all().filterIsInstance<Button>().firstOrNull { it.text == text && it.isShown }

    /** Attendee 22's details opened on [tab], as the meetings list and the chats list open them. */
    private fun open(tab: AttendeeDetailsTab.Type): View {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The screen is built from the key, with the tab to open, inside a context themed with the
        // app theme.
        val view = AttendeeKey(e, 22, "Elena Volkova", AttendeeRole.ATTENDEE, tab)
            .createView(flowContext(ContextThemeWrapper(activity, R.style.AppTheme), listOf("attendee"), {}))
        activity.setContentView(view)
        return view
    }

    private fun openMeetingTab(): AttendeeMeetingView {
        val view = open(AttendeeDetailsTab.Type.MEETING)
        until("the meeting tab is shown") { view.find<AttendeeMeetingView>()?.isShown == true }
        return view.find()!!
    }

    private fun AttendeeMeetingView.rows(): List<AttendeeMeetingItem> =
        @Suppress("UNCHECKED_CAST") (find<RecyclerView>()!!.adapter as CompositeAdapter<*>).items as List<AttendeeMeetingItem>

    /**
     * Finds the row of the first item with this status. Its view holder exists only once the list
     * has laid that position out; otherwise the !! fails the test.
     */
    private fun AttendeeMeetingView.row(status: Status): MeetingItemView {
        val list = find<RecyclerView>()!!
        return list.findViewHolderForAdapterPosition(rows().indexOfFirst { it.meeting.status == status })!!.itemView as MeetingItemView
    }

    /**
     * Meetings from one attendee to another that are still pending or confirmed, read straight
     * from the stub server's store.
     */
    private fun live(from: Long, to: Long) = server.store.meetings.filter { it.fromId == from && it.toId == to && it.status in setOf("pending", "confirmed") }

    @Test
    fun aMeetingAskedForReachesTheServerShowsAndCanBeCancelled() {
        val tab = openMeetingTab()
        until("the request button is shown") { tab.button("Ask for a meeting") != null }

        tab.button("Ask for a meeting")!!.performClick()
        until("the request reaches the server") { live(21, 22).isNotEmpty() }
        val asked = live(21, 22).single()
        until("the request shows") { tab.rows().any { it.meeting.id == asked.id && it.meeting.status == Status.WAIT_CONFIRMATION } }
        // While the request is pending, the screen offers no second one.
        assertEquals(null, tab.button("Ask for a meeting"))

        tab.row(Status.WAIT_CONFIRMATION).button("More")!!.performClick()
        val options = ShadowPopupMenu.getLatestPopupMenu()
        assertEquals(listOf("Write a message", "Cancel meeting"), (0 until options.menu.size()).map { options.menu.getItem(it).title.toString() })
        // The second item is chosen, which the assertion above shows is Cancel meeting.
        options.menu.performIdentifierAction(options.menu.getItem(1).itemId, 0)

        // Both the server's record and the row must reach the cancelled status before the request
        // button is expected back.
        until("the meeting is cancelled on the server and shows so") {
            asked.status == "cancelled" && tab.rows().single { it.meeting.id == asked.id }.meeting.status == Status.CANCELED
        }
        assertTrue(tab.button("Ask for a meeting") != null)
    }

    @Test
    fun aMeetingTheAttendeeAskedForIsConfirmed() {
        // Acting as 22, the test creates the meeting through the API at a slot the server suggests
        // for 22 and 21. The token is set back to 21's before the screen opens.
        config.token = "details-22"
        val slot = koin.get<MobileApi>().suggestMeetingTime(22, 21, null).blockingGet()
        val request = MeetingCreateRequest(21, slot.startDate!!.formatDate(true, false), slot.endDate!!.formatDate(true, false), slot.placeId, "Coffee?")
        val asked = koin.get<MeetingsApi>().createMeeting(request).blockingGet().meeting!!
        config.token = "details-21"

        val tab = openMeetingTab()
        // From 21's side, a meeting that 22 asked for shows as needing confirmation, with a
        // Confirm button on its row.
        until("the attendee's request shows") { tab.rows().any { it.meeting.id == asked.id && it.meeting.status == Status.NEED_CONFIRMATION } }
        tab.row(Status.NEED_CONFIRMATION).button("Confirm")!!.performClick()

        until("the meeting is confirmed on the server and shows so") {
            server.store.meetings.single { it.id == asked.id }.status == "confirmed" &&
                tab.rows().single { it.meeting.id == asked.id }.meeting.status == Status.CONFIRMED
        }
        // The confirmed meeting is cancelled so it does not stay live for later tests.
        koin.get<MeetingsApi>().cancelMeeting(asked.id).blockingGet()
    }

    @Test
    fun theChatTabOpensTheChatWithTheAttendee() {
        // Opening on the chat tab must show the chat built by the fake factory for Elena Volkova.
        val view = open(AttendeeDetailsTab.Type.CHAT)
        until("the chat is shown") { view.all().any { it is TextView && it.text == "Chat with Elena Volkova" && it.isShown } }
    }
}
