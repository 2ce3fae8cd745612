package com.allenex.syrefen.chats.ui.chats

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.allenex.syrefen.chats.data.ChatRoom
import com.allenex.syrefen.chats.data.ChatRoomUser
import io.reactivex.Observable

@Dao
abstract class ChatRoomsDao {

    @Query("select * from chat_rooms where hidden = 0 order by updated_date desc")
    abstract fun observeRooms(): Observable<List<ChatRoom>>

    /**
     * Replaces the stored rooms with the server's list, with the users of each.
     */
    @Transaction
    open fun replaceRooms(rooms: List<ChatRoom>, users: List<ChatRoomUser>) {
        deleteRoomUsers()
        deleteRooms()
        insertRooms(rooms)
        insertRoomUsers(users)
    }

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertRooms(rooms: List<ChatRoom>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertRoomUsers(users: List<ChatRoomUser>)

    @Query("select distinct attendee_id from chat_rooms_users")
    abstract fun getRoomUserIds(): List<Long>

    @Query("delete from chat_rooms")
    protected abstract fun deleteRooms()

    @Query("delete from chat_rooms_users")
    protected abstract fun deleteRoomUsers()
}
