package com.allenex.syrefen.chats.ui.chats

/**
 * Where the chats list leads: a room with an attendee, or the search for someone to write to.
 */
interface ChatNavigation {

    fun openAttendeeChat(id: Long, chatId: Long, attendeeName: String)

    fun openAttendeesSearch()
}
