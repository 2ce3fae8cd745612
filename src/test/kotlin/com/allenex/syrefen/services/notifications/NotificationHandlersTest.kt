/*
 * One NotificationsPresenterImpl, started in a field initializer, is shared by each test. The
 * meeting handler is registered in init; the chat and alert handlers are registered inside their
 * own tests. Each test feeds a push through display, the system notification path, and then calls
 * handle on a FlowActivity, whose recorded Flow keys show where the tap navigated. Properties and
 * init run in declaration order, so Koin and the meetings repository exist before init registers
 * the meeting handler. Koin is started empty so the alert test can add a module later; tearDown
 * stops it.
 */
package com.allenex.syrefen.services.notifications

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import androidx.room.Room
import com.allenex.syrefen.attendees.data.AttendeesDao
import com.allenex.syrefen.chats.data.ChatApi
import com.allenex.syrefen.chats.data.ChatRepository
import com.allenex.syrefen.chats.data.ChatRoom
import com.allenex.syrefen.chats.data.ChatRoomUser
import com.allenex.syrefen.chats.data.ChatsDatabase
import com.allenex.syrefen.fake
import com.allenex.syrefen.meetings.data.MeetingRepository
import com.allenex.syrefen.meetings.data.MeetingsDatabase
import com.allenex.syrefen.multievent.data.EventInfo
import com.allenex.syrefen.profile.data.ProfileEntity
import com.allenex.syrefen.profile.data.ProfileRepository
import com.allenex.syrefen.services.app.AppStateService
import com.allenex.syrefen.services.event.EventSnapshot
import com.allenex.syrefen.services.event.EventsManager
import com.allenex.syrefen.services.locale.AppLocale
import com.allenex.syrefen.services.locale.AppLocales
import com.allenex.syrefen.services.navigation.TraversalManager
import com.allenex.syrefen.services.notifications.data.NotificationsRepository
import com.allenex.syrefen.ui.attendees.AttendeeKey
import com.allenex.syrefen.waitUntil
import flow.Dispatcher
import flow.Flow
import flow.Traversal
import flow.TraversalCallback
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import com.allenex.syrefen.db.sqldelight.SessionStyle
import com.allenex.syrefen.schedule.data.SessionsRepository
import com.allenex.syrefen.ui.sessions.SessionKey
import com.allenex.syrefen.ui.ChatKey
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.core.context.startKoin
import org.koin.dsl.module
import com.google.firebase.messaging.RemoteMessage
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Date

/** Pushes reach the handler registered for their type, which stores and shows them, and opens what they point to when tapped. */
@RunWith(RobolectricTestRunner::class)
class NotificationHandlersTest {

    /** An activity with Flow installed, as MainActivity has: it keeps the keys Flow goes to. */
    class FlowActivity : Activity() {
        /**
         * Every traversal's top key is appended. Setup already traverses to the default key
         * "start", so one navigation afterwards makes the size 2, which is what the tests wait
         * for.
         */
        val keys = mutableListOf<Any>()
        override fun onCreate(savedInstanceState: android.os.Bundle?) {
            // Set before super.onCreate so the window and the dialogs built on this activity use
            // the app theme.
            setTheme(ru.community.kvalter2017.R.style.AppTheme)
            super.onCreate(savedInstanceState)
        }

        override fun attachBaseContext(base: Context) {
            // Flow wraps the base context here so it can be reached through the activity's
            // context.
            super.attachBaseContext(Flow.configure(base, this).defaultKey("start").dispatcher(object : Dispatcher {
                override fun dispatch(traversal: Traversal, callback: TraversalCallback) {
                    keys += traversal.destination.top<Any>()
                    // Completing at once lets Flow run the next queued traversal; without it later
                    // navigation would stay queued.
                    callback.onTraversalCompleted()
                }
            }).install())
        }
    }

    private val context = RuntimeEnvironment.getApplication() as Context
    /**
     * Started empty so that loadKoinModules in the alert test has a running container to add to.
     */
    private val koin = startKoin { }

    @After
    fun tearDown() = stopKoin()

    private val meetings = MeetingRepository(Room.inMemoryDatabaseBuilder(context, MeetingsDatabase::class.java)
        .allowMainThreadQueries().build().getMeetingDao())
    /**
     * getId answers 1001, the event the pushes below are addressed to.
     */
    private val event = fake<EventSnapshot>("getId" to 1001L)
    private val presenter = NotificationsPresenterImpl(context).apply { start() }

    init {
        // findAttendeeInMeeting answers empty and insertAttendees completes, so the handler runs
        // with no stored attendee for the meeting. The locale fake reports "ru-RU".
        presenter.register(Notification.Meeting::class, NotificationHandlerMeeting(
            fake<EventsManager>("observeEvent" to Observable.just(event)),
            fake<EventInfo>(),
            fake<AttendeesDao>("findAttendeeInMeeting" to Maybe.empty<Any>(), "insertAttendees" to Completable.complete()),
            fake<ProfileRepository>("findProfile" to Maybe.just(ProfileEntity(23, 23, 1001, groups = emptyList()))),
            fake<NotificationsRepository>("add" to Completable.complete()),
            meetings,
            presenter,
            fake<AppLocales>("current" to AppLocale("ru-RU"))))
    }

    /**
     * The recipient (1001, 23) matches the open event and the profile fake. The payload carries
     * meeting 5, confirmed, with attendee 22.
     */
    private val push = Notification.Meeting("m1", "Boris asks to meet", Notification.Recipient(1001, 23),
        Notification.Meeting.Payload(Notification.Meeting.MeetingInfo(5, "confirmed", "Coffee?", Date(), Date(),
            Notification.Meeting.Attendee(22, "u22", 22, "Boris", "Petrov", null, null, null),
            Notification.Meeting.Location(1, "Hall A", null))))

    @Test
    fun meetingPushIsStoredAndShownThenOpensTheAttendeesMeetingTab() {
        // display goes through the registered meeting handler; the test then polls rather than
        // assume the notification is up on return.
        presenter.display(context, push)

        val shown = shadowOf(context.getSystemService(NotificationManager::class.java))
        waitUntil { shown.allNotifications.isNotEmpty() }
        // The meeting from the payload is stored under event 1001 with attendee 22.
        assertEquals(22L, meetings.getMeetings(1001).blockingFirst().single().attendeeId)
        val tap = shadowOf(shown.allNotifications.single().contentIntent).savedIntent
        // The tap intent carries the same push as its "notification" extra, so it survives the
        // parcel round trip equal.
        assertEquals(push, tap.getParcelableExtra<Notification>("notification"))

        val activity = Robolectric.buildActivity(FlowActivity::class.java).setup().get()
        presenter.handle(activity, push)
        waitUntil { activity.keys.size == 2 }
        // The key list is the failure message, so a wrong destination shows the whole navigation.
        assertTrue(activity.keys.toString(), activity.keys.last() is AttendeeKey)
    }

    @Test
    fun chatPushIsStoredInItsRoomAndShownThenOpensTheChat() {
        val db = Room.inMemoryDatabaseBuilder(context, ChatsDatabase::class.java).allowMainThreadQueries().build()
        // Room r7 holds users 22 and 23, the sender and the recipient profile of the chat push
        // below.
        db.chatRoomsDao().replaceRooms(listOf(ChatRoom("r7", "Boris", 0, false, 0, 0, 0, 0)),
            listOf(ChatRoomUser("r7", 22), ChatRoomUser("r7", 23)))
        // The open event's id is 1002, unlike the push's 1001. The ChatKey assertion below expects
        // 1001, so the key follows the push's recipient, not the open event.
        presenter.register(Notification.Chat::class, NotificationHandlerChat(
            fake<AppStateService>("isBackground" to true),
            fake<EventsManager>("observeEvent" to Observable.just(fake<EventSnapshot>("getId" to 1002L))),
            fake<EventInfo>(), fake<AttendeesDao>("getAttendee" to Maybe.empty<Any>()),
            fake<ProfileRepository>("findProfile" to Maybe.just(ProfileEntity(23, 23, 1001, groups = emptyList()))),
            ChatRepository(fake<ChatApi>(), db), TraversalManager(), presenter))
        val chat = Notification.Chat("c1", "Boris", Notification.Recipient(1001, 23),
            Notification.Chat.Message("u1", 22, "Boris", null, null, "Lunch at 1?", Date()))
        // The app-state fake reports background.
        presenter.display(context, chat)

        val shown = shadowOf(context.getSystemService(NotificationManager::class.java))
        waitUntil { shown.allNotifications.isNotEmpty() }
        // The message is stored in room r7, found through its two users.
        assertEquals(listOf("Lunch at 1?"), db.chatMessagesDao().observeMessages("r7").blockingFirst().map { it.message })
        // One incoming message leaves the room with an unread count of 1.
        assertEquals(1, db.chatRoomsDao().observeRooms().blockingFirst().single().room.unread)

        val activity = Robolectric.buildActivity(FlowActivity::class.java).setup().get()
        presenter.handle(activity, chat)
        waitUntil { activity.keys.size == 2 }
        // Event 1001 from the recipient, then the sender's id and name from the message.
        assertEquals(ChatKey(1001, 22, "Boris"), activity.keys.last())
    }

    @Test
    fun alertPushIsShownAndItsTapShowsItsMessage() {
        // The app-state fake reports not foreground, and the repository fake completes both add
        // and remove.
        presenter.register(Notification.Alert::class, NotificationHandlerAlert(
            fake<NotificationsRepository>("add" to Completable.complete(), "remove" to Completable.complete()),
            fake<AppStateService>("isForeground" to false), TraversalManager(), presenter))
        val alert = Notification.Alert("a1", "Hall B is open", Notification.Alert.Content("Hall B", "Coffee is served in hall B"), null)
        // The push arrives at the app's push service, which hands it to the presenter.
        loadKoinModules(module { single<NotificationsPresenter> { presenter } })
        // The service reads the "type" field ("alert") and the other bundle fields, where
        // "content" is a JSON string with the alert's title and body.
        Robolectric.buildService(PushMessagingService::class.java).create().get().onMessageReceived(RemoteMessage(androidx.core.os.bundleOf(
            "type" to "alert", "id" to "a1", "title" to "Hall B is open", "content" to """{"title":"Hall B","body":"Coffee is served in hall B"}""")))

        // single() fails unless exactly one notification is shown. Its content text is the push
        // title.
        val shown = shadowOf(shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.single())
        assertEquals("Hall B is open", shown.contentText)

        val activity = Robolectric.buildActivity(FlowActivity::class.java).setup().get()
        // No polling here: the dialog is expected to exist as soon as handle returns, with the
        // alert body as its message.
        presenter.handle(activity, alert)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Coffee is served in hall B", dialog.findViewById<android.widget.TextView>(android.R.id.message).text.toString())
    }

    @Test
    fun sessionReminderOpensTheSessionOfTheOpenEventOnlyForATalk() {
        // Builds a SessionNotifier whose sessions repository reports the given style for any
        // session.
        fun notifier(style: SessionStyle) = SessionNotifier(fake<EventsManager>("observeEvent" to Observable.just(event)),
            fake<SessionsRepository>("getStyle" to Maybe.just(style)))
        // A reminder for session 7 of event 1001.
        val reminder = Notification.Session("s1", "Keynote", "Keynote starts in 10 minutes", 1001, 7)
        val activity = Robolectric.buildActivity(FlowActivity::class.java).setup().get()

        // A REPORT style navigates to the session screen with event, session id and title.
        notifier(SessionStyle.REPORT).openNotification(activity, reminder)
        waitUntil { activity.keys.size == 2 }
        assertEquals(SessionKey(1001, 7, "Keynote"), activity.keys.last())

        // Any other style, here the first non-REPORT value, shows the reminder text in a dialog
        // instead of navigating. The same activity is reused, so its key list is not checked
        // again.
        notifier(SessionStyle.values().first { it != SessionStyle.REPORT }).openNotification(activity, reminder)
        waitUntil { ShadowDialog.getLatestDialog() != null }
        assertEquals("Keynote starts in 10 minutes",
            ShadowDialog.getLatestDialog().findViewById<android.widget.TextView>(android.R.id.message).text.toString())
    }
}
