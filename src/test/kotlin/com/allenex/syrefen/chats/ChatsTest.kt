/*
 * Runs the whole app, through AppRun, on one Robolectric application, as two users on two phones.
 * openChat walks from Attendees to a person's details and then to the Chat tab. send types into
 * the chat input and taps the send button. messages() reads back the texts shown in the chat.
 * Before the second sign-in, the test wipes the app's databases, preferences and files, so the
 * second user starts like a fresh install. It then posts a chat push through PushMessagingService
 * and opens the notification's content intent, checking that this leads back to the chat.
 */
package com.allenex.syrefen.chats

import android.app.NotificationManager
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import com.allenex.syrefen.AppRun
import com.allenex.syrefen.SyrefenApplication
import com.allenex.syrefen.all
import com.allenex.syrefen.services.notifications.PushMessagingService
import com.allenex.syrefen.ui.attendees.AttendeeKey
import com.allenex.syrefen.ui.menu.MenuKey
import com.google.firebase.messaging.RemoteMessage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import ru.community.kvalter2017.R
import java.io.File
import kotlin.concurrent.thread

/**
 * Two attendees chat from the app's start, each on their own phone: attendee details → Chat tab,
 * through the stand-in chat server; a chat push opens the chat.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = SyrefenApplication::class, qualifiers = "w360dp-h720dp")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ChatsTest {

    /**
     * Drives one app run: starting the app, signing in, tapping, typing, waiting and reading the
     * top screen.
     */
    private val app = AppRun()

    /**
     * Each app start registers Koin globally, and a second startKoin in the same process fails
     * unless the first one was stopped.
     */
    @After
    fun tearDown() = stopKoin()

    /**
     * Each tap waits for the text or view of the next screen to appear, because screens load their
     * data asynchronously.
     */
    private fun openChat(name: String) {
        app.tap("Attendees")
        app.waitFor("the attendees") { name in app.texts() }
        app.tap(name)
        app.waitFor("$name's details") { "Chat" in app.texts() }
        app.tap("Chat")
        // findViewById gives null until the chat screen is attached, hence the null-safe check.
        app.waitFor("the chat") { app.activity.findViewById<View>(R.id.chatMessagesInput)?.isShown == true }
    }

    private fun send(text: String) {
        app.type(R.id.chatMessagesInput, text)
        app.click(app.activity.findViewById(R.id.chatMessagesSendButton))
    }

    /** The messages shown (in any order), each with whether the server's copy has replaced the one being sent (those other tests left in the room on the same server left out). */
    private fun messages() = app.activity.findViewById<View?>(R.id.chatMessagesList)?.all().orEmpty()
        .filter { it.id == R.id.chatMessageText }.map { (it as TextView).text.toString() to (it.alpha == 1f) }
        .filter { it.first.isBlank() || it.first in ours }.toSet()

    /**
     * Blank texts are kept in messages() as well, so a blank message that did get sent would
     * change the set and fail the equality checks.
     */
    private val ours = listOf("Hello Elena", "Lunch at one?", "See you there", "Is one fine?")

    @Test
    fun twoAttendeesChatAndAChatPushOpensTheChat() {
        // Signs in with AppRun's default user, who appears to Elena as Dmitry Sokolov.
        app.start().signIn()
        openChat("Elena Volkova")
        // A message of spaces only. The assertion at the end of this block shows it was never
        // sent.
        send("  ")
        send("Hello Elena")
        // The true marks a message drawn at full alpha, which messages() treats as the server's
        // copy.
        app.waitFor("the first message sent") { messages() == setOf("Hello Elena" to true) }
        send("Lunch at one?")
        val sent = setOf("Hello Elena" to true, "Lunch at one?" to true)
        app.waitFor("the messages sent") { messages() == sent }
        assertEquals("the empty message is not sent", sent, messages())

        // Elena's phone.
        val context = RuntimeEnvironment.getApplication()
        // Deletes every database, clears every preferences file (named without its .xml suffix)
        // and removes all files, so the next start behaves like a new phone.
        context.databaseList().forEach { context.deleteDatabase(it) }
        File(context.dataDir, "shared_prefs").list()?.forEach { context.getSharedPreferences(it.removeSuffix(".xml"), 0).edit().clear().commit() }
        context.filesDir.listFiles()?.forEach { it.deleteRecursively() }
        app.start().signIn("Volkova", "Elena Volkova", "elena@mail.example")
        openChat("Dmitry Sokolov")
        // Elena sees both of Dmitry's messages, already confirmed by the server, without sending
        // anything first.
        app.waitFor("Dmitry's messages") { messages() == sent }
        send("See you there")
        app.waitFor("the answer sent") { messages() == sent + ("See you there" to true) }
        // The NATIVE graphics mode is what lets this screenshot hold real pixels.
        app.screenshot(File("target/chat.png"))

        // Two back presses leave the chat and then the attendees screens, so the push has to
        // navigate all the way from the menu.
        app.activity.onBackPressed()
        app.waitFor("the attendees") { app.top() !is AttendeeKey }
        app.activity.onBackPressed()
        app.waitFor("the menu") { app.top() is MenuKey }
        val service = Robolectric.buildService(PushMessagingService::class.java).create().get()
        // Calls onMessageReceived off the main thread, as Firebase delivers it. join waits until
        // the notification has been posted.
        thread {
            service.onMessageReceived(RemoteMessage(bundleOf("type" to "chat", "id" to "c1", "title" to "Dmitry Sokolov",
                "extra" to """{"eventId":1001,"profileId":22}""",
                "message" to """{"uuid":"u1","attendeeId":21,"senderName":"Dmitry Sokolov","text":"Is one fine?","date":"2030-01-01T10:00:00Z"}""")))
        }.join()
        // The shadow lists every notification posted during the test.
        val shown = shadowOf(context.getSystemService(NotificationManager::class.java))
        app.waitFor("the push's notification") { shown.allNotifications.isNotEmpty() }
        // Hands the notification's content intent to the running activity as a new intent, the
        // same effect as a tap.
        app.controller.newIntent(shadowOf(shown.allNotifications.single().contentIntent).savedIntent)
        // Four messages means the pushed text has joined the three sent earlier.
        app.waitFor("the chat with the pushed message") { app.top() is AttendeeKey && messages().size == 4 }
        assertEquals(sent + ("See you there" to true) + ("Is one fine?" to true), messages())
    }
}
