package com.allenex.syrefen.chats

import androidx.room.Room
import com.allenex.syrefen.api.common.HttpClient
import com.allenex.syrefen.api.common.HttpHeaders
import com.allenex.syrefen.api.common.ServiceFactory
import com.allenex.syrefen.api.mobile.ClientConfig
import com.allenex.syrefen.chats.data.ChatApi
import com.allenex.syrefen.chats.data.ChatRepository
import com.allenex.syrefen.chats.data.ChatsDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.StubServer

/** Two attendees chatting through the chat server, each with their own chats database. */
@RunWith(RobolectricTestRunner::class)
class ChatRepositoryTest {
    private val server = StubServer.start()
    private val api = ServiceFactory.create(ChatApi::class, "https://chat.example/",
        HttpClient.create(HttpHeaders.create(ClientConfig("https://api.example/", null)), {}, null))

    private fun signedIn(profileId: Long) = ChatRepository(api,
        Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), ChatsDatabase::class.java).allowMainThreadQueries().build())
        .apply {
            val password = "pw-$profileId"
            server.store.people.filter { it.id == profileId }.forEach { it.chatPassword = password }
            signIn(profileId, password)
        }

    @Test
    fun messageIsSentAndReadInTheRoom() {
        val me = signedIn(23)
        val room = me.openRoom(21).blockingGet()
        me.sendMessage(room.id, "See you at 10").blockingAwait()
        val sent = me.observeMessages(room.id).blockingFirst().single()
        assertEquals("See you at 10" to 23L, sent.message to sent.attendeeId)
        assertTrue(sent.status != ChatRepository.STATUS_SENDING)

        val other = signedIn(21)
        other.refreshRooms().blockingAwait()
        assertEquals(1, other.observeRooms().blockingFirst().single { it.id == room.id }.unread)
        other.refreshMessages(room.id).blockingAwait()
        assertEquals(listOf("See you at 10"), other.observeMessages(room.id).blockingFirst().map { it.message })
        other.markSeen(room.id).blockingAwait()
        assertEquals(0, other.observeRooms().blockingFirst().single { it.id == room.id }.unread)
    }
}
