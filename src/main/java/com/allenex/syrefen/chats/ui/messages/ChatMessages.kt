package com.allenex.syrefen.chats.ui.messages

import android.content.Context
import android.view.View

/**
 * The messages of the chat with one attendee.
 */
interface ChatMessages {

    interface ViewFactory {
        fun create(context: Context, eventId: Long, attendeeId: Long, attendeeName: String): View
    }
}
