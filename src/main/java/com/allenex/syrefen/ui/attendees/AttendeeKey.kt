/*
 * Flow key of an attendee's details screen. A factory injected by Koin builds the view, and the
 * key writes itself to a parcel by hand. Enum values are stored by ordinal and a missing tab as
 * -1, so reading them back depends on the enum order being the same when the key is saved and when
 * it is restored. Opening a session from the details goes through SessionRouter, which looks up
 * the session key factory in Koin on every call.
 */
package com.allenex.syrefen.ui.attendees

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import com.allenex.syrefen.attendees.data.AttendeeRole
import com.allenex.syrefen.attendees.ui.details.AttendeeDetailsScreen
import com.allenex.syrefen.attendees.ui.details.AttendeeDetailsTab
import com.allenex.syrefen.services.navigation.AttendeeScreen
import com.allenex.syrefen.services.navigation.ViewKey
import flow.Flow
import org.koin.core.KoinComponent
import org.koin.core.get
import org.koin.core.inject

/**
 * Flow key of an attendee's (or speaker's) details, optionally opened on [activeTab].
 */
class AttendeeKey(
    private val eventId: Long,
    private val id: Long,
    private val name: String,
    private val role: AttendeeRole,
    private val activeTab: AttendeeDetailsTab.Type? = null
) : ViewKey, AttendeeScreen, Parcelable, KoinComponent {

    /**
     * Exposes the private id under the property name that AttendeeScreen requires.
     */
    override val attendeeId get() = id

    private val viewFactory by inject<AttendeeDetailsScreen.ViewFactory>()

    /**
     * Each view gets its own SessionRouter, which holds that view's context for Flow.get.
     */
    override fun createView(context: Context): View =
        viewFactory.create(context, eventId, id, name, role, activeTab, SessionRouter(context))

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeLong(eventId)
        writeLong(id)
        writeString(name)
        writeInt(role.ordinal)
        // -1 marks "no tab", since an ordinal is never negative.
        writeInt(activeTab?.ordinal ?: -1)
    }

    /**
     * The tab is not part of the identity: the same attendee on another tab is the same screen.
     */
    override fun equals(other: Any?): Boolean = when {
        this === other -> true
        other !is AttendeeKey -> false
        else -> eventId == other.eventId && id == other.id && role == other.role
    }

    /**
     * Hashes the same three fields that equals compares and leaves the name and the tab out.
     */
    override fun hashCode(): Int = 31 * (31 * eventId.hashCode() + id.hashCode()) + role.hashCode()

    override fun toString() = "AttendeeKey(eventId=$eventId, id=$id, role=$role)"

    /**
     * Opens a session of the attendee; the session's key comes from Koin when it is opened.
     */
    private class SessionRouter(private val context: Context) : AttendeeDetailsScreen.Router, KoinComponent {
        override fun openSession(eventId: Long, sessionId: Long, title: String) {
            // The session key factory is fetched from Koin on each call rather than held by the
            // router.
            Flow.get(context).set(get<AttendeeDetailsScreen.SessionKeys>().create(eventId, sessionId, title))
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AttendeeKey> = object : Parcelable.Creator<AttendeeKey> {
            // Reads the fields in the order writeToParcel wrote them. A null name becomes empty,
            // and a negative tab value becomes null.
            override fun createFromParcel(source: Parcel) = AttendeeKey(
                source.readLong(),
                source.readLong(),
                source.readString().orEmpty(),
                AttendeeRole.values()[source.readInt()],
                source.readInt().let { if (it < 0) null else AttendeeDetailsTab.Type.values()[it] }
            )

            override fun newArray(size: Int) = arrayOfNulls<AttendeeKey>(size)
        }
    }
}
