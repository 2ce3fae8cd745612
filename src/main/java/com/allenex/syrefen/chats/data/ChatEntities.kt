package com.allenex.syrefen.chats.data

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The chat tables, in the shape ChatsDatabase_Impl creates and validates. Dates are milliseconds.
 */
@Entity(tableName = "chat_rooms")
data class ChatRoom(
    @PrimaryKey
    val id: String,
    val name: String,
    val unread: Int,
    val hidden: Boolean,
    val status: Int,
    @ColumnInfo(name = "invitation_status")
    val invitationStatus: Int,
    @ColumnInfo(name = "last_seen_date")
    val lastSeenDate: Long,
    @ColumnInfo(name = "updated_date")
    val updatedDate: Long
)

/**
 * A room as the rooms list shows it, with the last message stored in it.
 */
data class ChatRoomItem(
    @Embedded
    val room: ChatRoom,
    @ColumnInfo(name = "last_message")
    val lastMessage: String?
)

@Entity(tableName = "chat_users")
data class ChatUser(
    @PrimaryKey
    @ColumnInfo(name = "attendee_id")
    val attendeeId: Long,
    val name: String,
    val status: Int
)

/**
 * A message written here is stored with its local id as id until the server's copy replaces it.
 */
@Entity(tableName = "chat_messages", indices = [Index("room_id")])
data class ChatMessage(
    @PrimaryKey
    val id: String,
    val type: Int,
    val status: Int,
    val message: String,
    @ColumnInfo(name = "attendee_id")
    val attendeeId: Long,
    @ColumnInfo(name = "room_id")
    val roomId: String,
    @ColumnInfo(name = "updated_date")
    val updatedDate: Long,
    @ColumnInfo(name = "created_date")
    val createdDate: Long,
    @ColumnInfo(name = "local_id")
    val localId: String?
) {
    object Type {
        const val UNSPECIFIED = 0
    }

    object Status {
        const val SENDING = 0
        const val SYNCED = 1
    }
}

@Entity(
    tableName = "chat_rooms_users",
    primaryKeys = ["room_id", "attendee_id"],
    indices = [Index("room_id"), Index("attendee_id")]
)
data class ChatRoomUser(
    @ColumnInfo(name = "room_id")
    val roomId: String,
    @ColumnInfo(name = "attendee_id")
    val attendeeId: Long
)
