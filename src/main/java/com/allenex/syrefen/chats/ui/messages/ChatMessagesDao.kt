/*
 * Room DAO for a room's messages. observeMessages feeds the chat screen oldest first, lastUpdate
 * gives the newest update time among messages whose status is not 0, and replaceLocal swaps a
 * locally written message for its server copy.
 */
package com.allenex.syrefen.chats.ui.messages

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.allenex.syrefen.chats.data.ChatMessage
import io.reactivex.Observable

@Dao
abstract class ChatMessagesDao {

    @Query("select * from chat_messages where room_id = :roomId order by created_date")
    abstract fun observeMessages(roomId: String): Observable<List<ChatMessage>>

    @Query("select max(updated_date) from chat_messages where room_id = :roomId and status <> 0")
    abstract fun lastUpdate(roomId: String): Long?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertMessages(messages: List<ChatMessage>)

    /**
     * The server's copy of a message written here takes the place of the local one.
     */
    @Transaction
    open fun replaceLocal(localId: String, message: ChatMessage) {
        // The delete and the insert run in one transaction, so the message neither shows twice nor
        // vanishes from the observed list.
        deleteMessage(localId)
        insertMessages(listOf(message))
    }

    @Query("delete from chat_messages where id = :id")
    abstract fun deleteMessage(id: String)
}
