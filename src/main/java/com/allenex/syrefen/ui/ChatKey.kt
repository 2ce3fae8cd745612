/*
 * Flow navigation key for a standalone chat with one attendee. It builds the chat view through a
 * factory that Koin injects, and it writes itself to a parcel by hand. Only the two ids make up
 * its identity, so the same chat shown under another name counts as the same screen.
 */
package com.allenex.syrefen.ui

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import com.allenex.syrefen.chats.ui.messages.ChatMessages
import com.allenex.syrefen.services.navigation.AttendeeScreen
import com.allenex.syrefen.services.navigation.ViewKey
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * Flow key of the chat with one attendee, opened on its own (outside the attendee's details).
 */
class ChatKey(
    private val eventId: Long,
    override val attendeeId: Long,
    private val attendeeName: String
) : ViewKey, AttendeeScreen, Parcelable, KoinComponent {

    /**
     * Resolved lazily from Koin when createView first runs, and never written to the parcel.
     */
    private val viewFactory by inject<ChatMessages.ViewFactory>()

    override fun createView(context: Context): View =
        viewFactory.create(context, eventId, attendeeId, attendeeName)

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeLong(eventId)
        writeLong(attendeeId)
        writeString(attendeeName)
    }

    override fun equals(other: Any?): Boolean = when {
        this === other -> true
        other !is ChatKey -> false
        else -> eventId == other.eventId && attendeeId == other.attendeeId
    }

    /**
     * Hashes only the two ids that equals compares, so the two stay consistent.
     */
    override fun hashCode(): Int = 31 * eventId.hashCode() + attendeeId.hashCode()

    override fun toString() = "ChatKey(eventId=$eventId, attendeeId=$attendeeId)"

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ChatKey> = object : Parcelable.Creator<ChatKey> {
            // Reads the fields in the order writeToParcel wrote them: event id, attendee id, then
            // name. A null name becomes empty.
            override fun createFromParcel(source: Parcel) =
                ChatKey(source.readLong(), source.readLong(), source.readString().orEmpty())

            override fun newArray(size: Int) = arrayOfNulls<ChatKey>(size)
        }
    }
}
