/*
 * Room DAO for chat rooms and their members. observeRooms feeds the list screen, replaceRooms
 * swaps in a fresh server list in one transaction, and the member queries find the one-to-one room
 * with an attendee and the other person in it.
 */
package com.allenex.syrefen.chats.ui.chats

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.allenex.syrefen.chats.data.ChatRoom
import com.allenex.syrefen.chats.data.ChatRoomItem
import com.allenex.syrefen.chats.data.ChatRoomUser
import io.reactivex.Observable

@Dao
abstract class ChatRoomsDao {

    /**
     * Emits again whenever the tables it reads change. Hidden rooms are left out and the newest
     * update comes first; last_message is the room's latest message text, or null when it has
     * none.
     */
    @Query("select chat_rooms.*, (select message from chat_messages where room_id = chat_rooms.id order by created_date desc limit 1) as last_message from chat_rooms where hidden = 0 order by updated_date desc")
    abstract fun observeRooms(): Observable<List<ChatRoomItem>>

    /**
     * Replaces the stored rooms with the server's list, with the users of each.
     */
    @Transaction
    open fun replaceRooms(rooms: List<ChatRoom>, users: List<ChatRoomUser>) {
        // Members are deleted first, then rooms. All four steps share one transaction, so
        // observers see only the finished result, never the empty tables between delete and
        // insert.
        deleteRoomUsers()
        deleteRooms()
        insertRooms(rooms)
        insertRoomUsers(users)
    }

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertRooms(rooms: List<ChatRoom>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertRoomUsers(users: List<ChatRoomUser>)

    /**
     * The room of the two of them (a room of more people is not theirs alone).
     */
    @Query("select room_id from chat_rooms_users where room_id in (select room_id from chat_rooms_users where attendee_id = :profileId) group by room_id having count(*) = 2 and sum(attendee_id = :attendeeId) = 1")
    abstract fun findRoom(profileId: Long, attendeeId: Long): String?

    /**
     * The other one in a room of two.
     */
    @Query("select attendee_id from chat_rooms_users where room_id = :roomId and attendee_id <> :profileId limit 1")
    abstract fun getRoomAttendee(roomId: String, profileId: Long): Long?

    @Query("update chat_rooms set unread = unread + 1 where id = :roomId")
    abstract fun addUnread(roomId: String)

    @Query("select distinct attendee_id from chat_rooms_users")
    abstract fun getRoomUserIds(): List<Long>

    @Query("delete from chat_rooms")
    protected abstract fun deleteRooms()

    @Query("delete from chat_rooms_users")
    protected abstract fun deleteRoomUsers()
}
