package com.allenex.syrefen.chats.data

import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import okhttp3.Credentials
import java.util.UUID

/**
 * The chat rooms and messages of the signed-in profile: read from the chats database, refreshed
 * from the chat server.
 */
class ChatRepository(
    private val api: ChatApi,
    private val database: ChatsDatabase
) {

    /**
     * Basic credentials of the profile (its id and chat password); null while no one is signed in.
     */
    @Volatile
    var credentials: String? = null
        private set

    @Volatile
    var profileId: Long = -1
        private set

    fun signIn(profileId: Long, chatPassword: String) {
        this.profileId = profileId
        credentials = Credentials.basic(profileId.toString(), chatPassword)
    }

    fun signOut() {
        profileId = -1
        credentials = null
    }

    private fun auth(): Single<String> =
        Single.fromCallable { credentials ?: throw IllegalStateException("not signed in to chats") }

    fun observeRooms(): Observable<List<ChatRoomItem>> = database.chatRoomsDao().observeRooms()

    fun observeMessages(roomId: String): Observable<List<ChatMessage>> =
        database.chatMessagesDao().observeMessages(roomId)

    fun refreshRooms(): Completable = auth()
        .flatMap { api.getRooms(it) }
        .flatMapCompletable { rooms ->
            Completable.fromAction {
                database.chatRoomsDao().replaceRooms(
                    rooms.map { it.toRoom() },
                    rooms.flatMap { room -> room.users.map { ChatRoomUser(room.id, it) } }
                )
            }
        }

    /**
     * The room with the attendee; the server gives the same room when asked again.
     */
    fun openRoom(attendeeId: Long): Single<ChatRoom> = auth()
        .flatMap { api.openRoom(it, ChatApi.RoomRequest(listOf(attendeeId))) }
        .map { room ->
            room.toRoom().also {
                database.chatRoomsDao().insertRooms(listOf(it))
                database.chatRoomsDao().insertRoomUsers(room.users.map { user -> ChatRoomUser(room.id, user) })
            }
        }

    /**
     * Loads the messages written since the last one stored.
     */
    fun refreshMessages(roomId: String): Completable = auth()
        .flatMap { auth ->
            Single.fromCallable { database.chatMessagesDao().lastUpdate(roomId) ?: 0L }
                .flatMap { api.getMessages(auth, roomId, it) }
        }
        .flatMapCompletable { messages ->
            Completable.fromAction { database.chatMessagesDao().insertMessages(messages.map { it.toMessage() }) }
        }

    /**
     * The message is shown at once as sending, and replaced by the server's copy once sent.
     */
    fun sendMessage(roomId: String, text: String): Completable {
        val localId = UUID.randomUUID().toString()
        return auth()
            .flatMap { auth ->
                Completable.fromAction {
                    val now = System.currentTimeMillis()
                    database.chatMessagesDao().insertMessages(
                        listOf(ChatMessage(localId, ChatMessage.Type.UNSPECIFIED, ChatMessage.Status.SENDING, text, profileId, roomId, now, now, localId))
                    )
                }.andThen(api.sendMessage(auth, roomId, ChatApi.MessageRequest(text, localId)))
            }
            .flatMapCompletable { message ->
                Completable.fromAction { database.chatMessagesDao().replaceLocal(localId, message.toMessage()) }
            }
    }

    /**
     * Stores a message that came by push in the room with its sender (asked of the server when the
     * room is not stored yet); with [unread] (no one can have read it yet) the room counts it.
     */
    fun insertMessage(message: ChatMessage, profileId: Long, unread: Boolean): Completable =
        Maybe.fromCallable<String> { database.chatRoomsDao().findRoom(profileId, message.attendeeId) }
            .switchIfEmpty(openRoom(message.attendeeId).map { it.id })
            .flatMapCompletable { roomId ->
                Completable.fromAction {
                    database.chatMessagesDao().insertMessages(listOf(message.copy(roomId = roomId)))
                    if (unread) database.chatRoomsDao().addUnread(roomId)
                }
            }

    /**
     * The attendee the profile chats with in the room.
     */
    fun roomAttendee(roomId: String): Maybe<Long> =
        Maybe.fromCallable { database.chatRoomsDao().getRoomAttendee(roomId, profileId) }

    fun markSeen(roomId: String): Completable = auth()
        .flatMap { api.markSeen(it, roomId) }
        .flatMapCompletable { room ->
            Completable.fromAction { database.chatRoomsDao().insertRooms(listOf(room.toRoom())) }
        }

    fun roomUserIds(): Single<List<Long>> = Single.fromCallable { database.chatRoomsDao().getRoomUserIds() }

    fun saveUsers(users: List<ChatUser>): Completable =
        Completable.fromAction { database.chatUsersDao().insertUsers(users) }

    private fun ChatApi.Room.toRoom() =
        ChatRoom(id, name, unread, hidden, status, invitationStatus, lastSeenDate, updatedDate)

    private fun ChatApi.Message.toMessage() =
        ChatMessage(id, type, status, message, attendeeId, roomId, updatedDate, createdDate, localId)
}
