/*
 * Builds one chat view titled with the attendee's name and gives it a presenter for that attendee
 * before it can be attached.
 */
package com.allenex.syrefen.chats.ui.messages

import android.content.Context
import android.view.View
import com.allenex.syrefen.chats.data.ChatRepository

internal class DefaultChatMessagesViewFactory(private val repository: ChatRepository) : ChatMessages.ViewFactory {

    override fun create(context: Context, eventId: Long, attendeeId: Long, attendeeName: String): View =
        ChatMessagesLayout(context, attendeeName).apply { presenter = ChatMessagesPresenter(attendeeId, repository) }
}
