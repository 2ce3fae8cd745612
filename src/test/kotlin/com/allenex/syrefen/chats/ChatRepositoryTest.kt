/*
 * Tests ChatRepository against a running StubServer, with two attendees who each have their own
 * ChatRepository and their own in-memory Room database, so anything one attendee sends reaches the
 * other only through the server. signedIn builds and signs in a repository. The tests then drive
 * the repository directly, through the real chat views, or through ChatMessagesPresenter. Two
 * tests swap in a ChatApi that delegates to the real one but fails a single call, to show how the
 * repository behaves when the network fails. Blocking calls and waitUntil keep each step in order.
 */
package com.allenex.syrefen.chats

import androidx.room.Room
import com.allenex.syrefen.api.common.HttpClient
import com.allenex.syrefen.api.common.HttpHeaders
import com.allenex.syrefen.api.common.ServiceFactory
import com.allenex.syrefen.api.mobile.ClientConfig
import com.allenex.syrefen.chats.data.ChatApi
import com.allenex.syrefen.chats.data.ChatMessage
import com.allenex.syrefen.chats.data.ChatRepository
import com.allenex.syrefen.chats.data.ChatsDatabase
import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.allenex.syrefen.chats.ui.chats.ChatNavigation
import com.allenex.syrefen.chats.ui.chats.DefaultChatsViewFactory
import com.allenex.syrefen.chats.ui.messages.ChatMessagesPresenter
import com.allenex.syrefen.chats.ui.messages.ChatMessagesView
import com.allenex.syrefen.chats.ui.messages.DefaultChatMessagesViewFactory
import com.allenex.syrefen.fake
import com.allenex.syrefen.texts
import com.allenex.syrefen.waitUntil
import io.reactivex.Single
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.StubServer
import java.io.IOException

/** Two attendees chatting through the chat server, each with their own chats database. */
@RunWith(RobolectricTestRunner::class)
class ChatRepositoryTest {
    /**
     * JUnit builds a new instance of the class for each test method, so this start call and the
     * fields below run again before every test.
     */
    private val server = StubServer.start()
    /**
     * Every repository built by signedIn uses this one client unless a test passes its own
     * ChatApi.
     */
    private val api = ServiceFactory.create(ChatApi::class, "https://chat.example/",
        HttpClient.create(HttpHeaders.create(ClientConfig("https://api.example/", null)), {}, null))

    /**
     * Each call gives a new in-memory database, so a second attendee starts with no local rooms or
     * messages. Room refuses queries on the main thread unless they are allowed, and these tests
     * block on that thread. The api parameter lets a test pass a ChatApi that fails chosen calls.
     */
    private fun signedIn(profileId: Long, api: ChatApi = this.api) = ChatRepository(api,
        Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), ChatsDatabase::class.java).allowMainThreadQueries().build())
        .apply {
            // For profile 23 the password is "pw-23".
            val password = "pw-$profileId"
            // The password has to be stored on the server's person before signIn below. If no
            // person has this id, nothing is stored.
            server.store.people.filter { it.id == profileId }.forEach { it.chatPassword = password }
            signIn(profileId, password)
        }

    @Test
    fun messageIsSentAndReadInTheRoom() {
        val me = signedIn(23)
        // Opens, on the server, the room between attendee 23 and attendee 21.
        val room = me.openRoom(21).blockingGet()
        me.sendMessage(room.id, "See you at 10").blockingAwait()
        // blockingFirst takes the list the local database holds right now. single() fails unless
        // that list holds exactly one message.
        val sent = me.observeMessages(room.id).blockingFirst().single()
        assertEquals("See you at 10" to 23L, sent.message to sent.attendeeId)
        // A status other than SENDING means the send finished, not just that the message was
        // written locally.
        assertTrue(sent.status != ChatMessage.Status.SENDING)

        val other = signedIn(21)
        // Attendee 21's database starts empty, so rooms appear only after this pull from the
        // server.
        other.refreshRooms().blockingAwait()
        // The count is 1 because attendee 23's message has not been seen yet.
        assertEquals(1, other.observeRooms().blockingFirst().single { it.room.id == room.id }.room.unread)
        other.refreshMessages(room.id).blockingAwait()
        assertEquals(listOf("See you at 10"), other.observeMessages(room.id).blockingFirst().map { it.message })
        // After markSeen, the next room emission must show 0 unread.
        other.markSeen(room.id).blockingAwait()
        assertEquals(0, other.observeRooms().blockingFirst().single { it.room.id == room.id }.room.unread)
    }

    @Test
    fun messageWrittenOnTheChatScreenAppearsThereAndTheRoomsListShowsItAndOpensItsRoom() {
        val me = signedIn(23)
        // A set-up empty Activity hosts both screens in turn.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The values 1, 22 and "Elena" given here are the same ones the rooms list hands back to
        // navigation at the end of the test.
        val chat = DefaultChatMessagesViewFactory(me).create(activity, 1, 22, "Elena")
        activity.setContentView(chat)
        val list = chat.findViewById<RecyclerView>(ru.community.kvalter2017.R.id.chatMessagesList)
        // The chat view opens its room by itself. This waits until the repository has stored that
        // room.
        waitUntil { me.observeRooms().blockingFirst().isNotEmpty() }
        chat.findViewById<EditText>(ru.community.kvalter2017.R.id.chatMessagesInput).setText("Lunch at one?")
        chat.findViewById<android.view.View>(ru.community.kvalter2017.R.id.chatMessagesSendButton).performClick()
        waitUntil { list.texts(ru.community.kvalter2017.R.id.chatMessageText).contains("Lunch at one?") }
        assertTrue(list.texts(ru.community.kvalter2017.R.id.chatMessageText).contains("Lunch at one?"))

        // Records each openAttendeeChat call instead of navigating anywhere.
        val opened = mutableListOf<Triple<Long, Long, String>>()
        // Built on the same repository, so it lists the room the chat screen just used.
        val rooms = DefaultChatsViewFactory(me).createView(activity, 1, object : ChatNavigation {
            override fun openAttendeeChat(id: Long, chatId: Long, attendeeName: String) { opened += Triple(id, chatId, attendeeName) }
            override fun openAttendeesSearch() {}
        })
        activity.setContentView(rooms)
        val roomList = rooms.findViewById<RecyclerView>(ru.community.kvalter2017.R.id.chatsList)
        // The RecyclerView adds its rows only after layout, so the test waits for the first child.
        waitUntil { roomList.childCount > 0 }
        // single fails if no row, or more than one row, shows the name "Elena".
        val row = (0 until roomList.childCount).map { roomList.getChildAt(it) }
            .single { it.findViewById<TextView>(ru.community.kvalter2017.R.id.chatsItemName).text == "Elena" }
        assertEquals("Lunch at one?", row.findViewById<TextView>(ru.community.kvalter2017.R.id.chatsItemLastMessage).text.toString())
        row.performClick()
        waitUntil { opened.isNotEmpty() }
        // The click must hand navigation exactly the values the chat screen was built with, and it
        // must do so only once.
        assertEquals(listOf(Triple(1L, 22L, "Elena")), opened)
    }

    @Test
    fun storedMessagesShowAndFollowChangesWhenTheRefreshFails() {
        // All calls go to the real api except getMessages, so opening rooms still works but every
        // message refresh fails.
        val offline = object : ChatApi by api {
            override fun getMessages(auth: String, roomId: String, since: Long) = Single.error<List<ChatApi.Message>>(IOException("offline"))
        }
        val me = signedIn(23, offline)
        val room = me.openRoom(22).blockingGet()
        // Writes a message straight into the local database, already SYNCED, with no server
        // involved.
        fun store(id: String, text: String) = me.insertMessage(ChatMessage(id, ChatMessage.Type.UNSPECIFIED,
            ChatMessage.Status.SYNCED, text, 22, room.id, 1, 1, null), 23, false).blockingAwait()
        store("stored-1", "Stored")
        val shown = mutableListOf<List<String>>()
        // Each emission the presenter shows is recorded as its list of texts.
        ChatMessagesPresenter(22, me).attach(object : ChatMessagesView {
            override fun showMessages(messages: List<ChatMessage>, profileId: Long) { shown += messages.map { it.message } }
            override fun clearInput() {}
        })
        // The first emission arrives even though the presenter's refresh fails, so it comes from
        // stored rows.
        waitUntil { shown.isNotEmpty() }
        // No refresh can succeed here, so the second message can only reach the view through the
        // database observer.
        store("stored-2", "Pushed")
        waitUntil { shown.last().size == 2 }
        // Only membership is checked, not order.
        assertEquals(setOf("Stored", "Pushed"), shown.last().toSet())
    }

    @Test
    fun aMessageWrittenBeforeTheRoomIsOpenIsSentToTheRoom() {
        // Counts the calls to openRoom made through the wrapped api.
        var opens = 0
        val late = object : ChatApi by api {
            // opens++ compares the old value, so the first call sees 0 and fails while opens
            // becomes 1. Every later call goes to the real server.
            override fun openRoom(auth: String, request: ChatApi.RoomRequest) =
                if (opens++ == 0) Single.error(IOException("offline")) else api.openRoom(auth, request)
        }
        val me = signedIn(23, late)
        val presenter = ChatMessagesPresenter(22, me)
        presenter.attach(fake<ChatMessagesView> { _, _ -> Unit })
        // The presenter's first attempt to open its room has now failed.
        waitUntil { opens == 1 }
        // The message is sent while the presenter still has no room.
        presenter.onSendClicked("Still there?")
        // Opens the same room through the unwrapped api, with the repository's own credentials,
        // only to learn its id.
        val room = api.openRoom(me.credentials!!, ChatApi.RoomRequest(listOf(22))).blockingGet()
        // Polls the server's messages from 0. This passes only once the presenter has opened the
        // room on a later attempt and sent the message there.
        waitUntil { api.getMessages(me.credentials!!, room.id, 0).blockingGet().any { it.message == "Still there?" } }
        assertEquals(ChatMessage.Status.SYNCED, me.observeMessages(room.id).blockingFirst().single { it.message == "Still there?" }.status)
    }
}
