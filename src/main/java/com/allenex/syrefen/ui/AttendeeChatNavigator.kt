/*
 * Implements the chat screen's navigation callbacks by setting attendee-related keys on the Flow
 * found in the context, using the event id given at construction for the attendee search.
 */
package com.allenex.syrefen.ui

import android.content.Context
import com.allenex.syrefen.attendees.data.AttendeeRole
import com.allenex.syrefen.attendees.ui.details.AttendeeDetailsTab
import com.allenex.syrefen.attendees.ui.search.AttendeesSearch
import com.allenex.syrefen.chats.ui.chats.ChatNavigation
import com.allenex.syrefen.ui.attendees.AttendeeKey
import com.allenex.syrefen.ui.attendees.AttendeesSearchKey
import flow.Flow

class AttendeeChatNavigator(
        private val context: Context,
        private val eventId: Long

) : ChatNavigation {

    /**
     * Opens the attendee's details already on the chat tab, passing the chat id and the name
     * through the key.
     */
    override fun openAttendeeChat(id: Long, chatId: Long, attendeeName: String) {
        Flow.get(context).set(AttendeeKey(id, chatId, attendeeName, AttendeeRole.ATTENDEE, AttendeeDetailsTab.Type.CHAT))
    }

    override fun openAttendeesSearch() {
        Flow.get(context).set(AttendeesSearchKey(eventId, AttendeeRole.ATTENDEE, AttendeesSearch.Type.CHAT_ATTENDEE))
    }
}
