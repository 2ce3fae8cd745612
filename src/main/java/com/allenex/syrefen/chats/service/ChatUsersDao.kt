/*
 * Room DAO that stores chat users, replacing any row whose key clashes.
 */
package com.allenex.syrefen.chats.service

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import com.allenex.syrefen.chats.data.ChatUser

@Dao
interface ChatUsersDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertUsers(users: List<ChatUser>)
}
