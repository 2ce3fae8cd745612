/*
 * Room database of chat rooms, users, messages and room membership, exposing the three DAOs that
 * read and write those tables; callers build it through create.
 */
package com.allenex.syrefen.chats.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.allenex.syrefen.chats.service.ChatUsersDao
import com.allenex.syrefen.chats.ui.chats.ChatRoomsDao
import com.allenex.syrefen.chats.ui.messages.ChatMessagesDao

@Database(
    entities = [ChatRoom::class, ChatUser::class, ChatMessage::class, ChatRoomUser::class],
    version = 2,
    exportSchema = false
)
abstract class ChatsDatabase : RoomDatabase() {

    abstract fun chatRoomsDao(): ChatRoomsDao

    abstract fun chatMessagesDao(): ChatMessagesDao

    abstract fun chatUsersDao(): ChatUsersDao

    companion object {

        fun create(context: Context, name: String): ChatsDatabase =
            Room.databaseBuilder(context, ChatsDatabase::class.java, name)
                .fallbackToDestructiveMigration()
                .build()
    }
}
