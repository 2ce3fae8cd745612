/*
 * Flow key of an event's attendee search for one role and one purpose. A factory injected by Koin
 * builds the view, and the key writes itself to a parcel by hand, with enums stored by ordinal.
 * The search type decides what picking an attendee opens: SearchRouter maps the type to a details
 * tab and pushes an AttendeeKey. All three fields make up the key's identity, so a chat search and
 * a meeting search are separate screens.
 */
package com.allenex.syrefen.ui.attendees

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import com.allenex.syrefen.attendees.data.AttendeeItem
import com.allenex.syrefen.attendees.data.AttendeeRole
import com.allenex.syrefen.attendees.data.joinNames
import com.allenex.syrefen.attendees.ui.details.AttendeeDetailsTab
import com.allenex.syrefen.attendees.ui.search.AttendeesSearch
import com.allenex.syrefen.services.navigation.ViewKey
import flow.Flow
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * Flow key of the attendee search of an event, for [role] and picking for [type].
 */
class AttendeesSearchKey(
    private val eventId: Long,
    private val role: AttendeeRole,
    private val type: AttendeesSearch.Type
) : ViewKey, Parcelable, KoinComponent {

    private val viewFactory by inject<AttendeesSearch.ViewFactory>()

    override fun createView(context: Context): View =
        viewFactory.create(context, eventId, role, type, SearchRouter(context, type))

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeLong(eventId)
        // Ordinals are read back through values(), so the enum order has to be the same when the
        // key is written and when it is read.
        writeInt(role.ordinal)
        writeInt(type.ordinal)
    }

    override fun equals(other: Any?): Boolean = when {
        this === other -> true
        other !is AttendeesSearchKey -> false
        else -> eventId == other.eventId && role == other.role && type == other.type
    }

    /**
     * Hashes the same three fields that equals compares.
     */
    override fun hashCode(): Int = 31 * (31 * eventId.hashCode() + role.hashCode()) + type.hashCode()

    override fun toString() = "AttendeesSearchKey(eventId=$eventId, role=$role, type=$type)"

    /**
     * A found attendee opens on the tab the search was for: chat, meeting or their info.
     */
    private class SearchRouter(private val context: Context, private val type: AttendeesSearch.Type) : AttendeesSearch.Router {
        override fun openAttendee(item: AttendeeItem) {
            // The when over the type must cover every case, so a new search type will not compile
            // until it is given a tab here.
            val tab = when (type) {
                AttendeesSearch.Type.CHAT_ATTENDEE -> AttendeeDetailsTab.Type.CHAT
                AttendeesSearch.Type.MEETING_ATTENDEE -> AttendeeDetailsTab.Type.MEETING
                // A plain search picks no tab, so the details open the same way they do from the
                // list.
                AttendeesSearch.Type.ATTENDEE -> null
            }
            // The tab is passed along, but AttendeeKey leaves it out of equals and hashCode.
            Flow.get(context).set(AttendeeKey(item.eventId, item.attendeeId, joinNames(item.firstName, item.lastName), item.role, tab))
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AttendeesSearchKey> = object : Parcelable.Creator<AttendeesSearchKey> {
            override fun createFromParcel(source: Parcel) = AttendeesSearchKey(
                source.readLong(),
                AttendeeRole.values()[source.readInt()],
                AttendeesSearch.Type.values()[source.readInt()]
            )

            override fun newArray(size: Int) = arrayOfNulls<AttendeesSearchKey>(size)
        }
    }
}
