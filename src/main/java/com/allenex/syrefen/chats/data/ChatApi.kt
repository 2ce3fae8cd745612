/*
 * Retrofit calls to the chat server. Each takes the Authorization header value as a parameter and
 * returns a Single. The nested classes are the JSON bodies, which ChatRepository copies into
 * database entities.
 */
package com.allenex.syrefen.chats.data

import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The chat server ("chats.server.url"). Each call is signed in with the profile's chat credentials.
 */
interface ChatApi {

    @GET("api/rooms")
    fun getRooms(@Header("Authorization") auth: String): Single<List<Room>>

    @POST("api/rooms")
    fun openRoom(@Header("Authorization") auth: String, @Body request: RoomRequest): Single<Room>

    /**
     * ChatRepository passes the last stored update time of the room, or 0 when it holds no
     * messages.
     */
    @GET("api/rooms/{id}/messages")
    fun getMessages(@Header("Authorization") auth: String, @Path("id") roomId: String, @Query("since") since: Long): Single<List<Message>>

    @POST("api/rooms/{id}/messages")
    fun sendMessage(@Header("Authorization") auth: String, @Path("id") roomId: String, @Body request: MessageRequest): Single<Message>

    /**
     * The server returns the updated room, and the repository stores it over the old row.
     */
    @POST("api/rooms/{id}/seen")
    fun markSeen(@Header("Authorization") auth: String, @Path("id") roomId: String): Single<Room>

    /**
     * All fields but users become a ChatRoom row; each id in users becomes a ChatRoomUser row.
     */
    class Room(
        val id: String,
        val name: String,
        val users: List<Long>,
        val hidden: Boolean,
        val status: Int,
        val invitationStatus: Int,
        val lastSeenDate: Long,
        val updatedDate: Long,
        val unread: Int
    )

    /**
     * ChatRepository maps this to ChatMessage, passing updatedDate before createdDate to match
     * that constructor's order.
     */
    class Message(
        val id: String,
        val type: Int,
        val status: Int,
        val message: String,
        val attendeeId: Long,
        val roomId: String,
        val createdDate: Long,
        val updatedDate: Long,
        val localId: String?
    )

    class RoomRequest(val attendeeIds: List<Long>)

    /**
     * localId is the UUID the repository stores the pending message under until the server's copy
     * replaces it.
     */
    class MessageRequest(val message: String, val localId: String)
}
