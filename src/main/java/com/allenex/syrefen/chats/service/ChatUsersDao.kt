package com.allenex.syrefen.chats.service

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.allenex.syrefen.chats.data.ChatUser
import io.reactivex.Observable

@Dao
interface ChatUsersDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertUsers(users: List<ChatUser>)

    @Query("select * from chat_users where attendee_id in (:ids)")
    fun observeUsers(ids: List<Long>): Observable<List<ChatUser>>
}
