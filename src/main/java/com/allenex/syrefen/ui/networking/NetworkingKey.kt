/*
 * Identifies the networking screen by event id and component id and builds its view with a model,
 * a presenter and a router. It is Parcelable so it can be written to and restored from a Parcel.
 * Equality and hashing use both ids, so two keys for the same screen compare equal. The nested
 * router sends attendee search requests to a new Flow key for the same event.
 */
package com.allenex.syrefen.ui.networking

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.allenex.syrefen.attendees.data.AttendeeRole
import com.allenex.syrefen.attendees.ui.search.AttendeesSearch
import com.allenex.syrefen.services.badge.BadgeMapper
import com.allenex.syrefen.services.badge.BadgeService
import com.allenex.syrefen.services.navigation.ViewKey
import com.allenex.syrefen.ui.attendees.AttendeesSearchKey
import com.allenex.syrefen.ui.common.widget.NavigationPresenter
import com.allenex.syrefen.ui.navigation.FlowMenuNavigator
import flow.Flow
import org.koin.core.KoinComponent
import org.koin.core.get

class NetworkingKey(private val eventId: Long, private val componentId: String) : ViewKey, Parcelable, KoinComponent {

    override fun createView(context: Context) = NetworkingView(context).apply {
        with(NetworkingModel(eventId, componentId)) {
            // Inside with, this is the model, so the key's own eventId is named explicitly for the
            // router.
            presenter = NetworkingPresenter(context, this, AttendeesSearchRouter(context, this@NetworkingKey.eventId))
        }

        // The badge service comes from Koin, which is why the key implements KoinComponent.
        val badgeService = get<BadgeService>()
        navigationPresenter = NavigationPresenter(context, BadgeMapper.map(badgeService))
    }

    override fun describeContents() = 0

    override fun equals(other: Any?) = when {
        this === other -> true
        other !is NetworkingKey -> false
        else -> eventId == other.eventId && componentId == other.componentId
    }

    override fun hashCode() = 31 * eventId.hashCode() + componentId.hashCode()

    override fun toString() = "NetworkingKey(eventId=$eventId, componentId=$componentId)"

    /**
     * The write order must match createFromParcel: the long first, then the string.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeLong(eventId)
            writeString(componentId)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<NetworkingKey> = object : Parcelable.Creator<NetworkingKey> {

            override fun createFromParcel(source: Parcel) = NetworkingKey(source.readLong(), source.readString())

            override fun newArray(size: Int) = arrayOfNulls<NetworkingKey>(size)
        }
    }

    private class AttendeesSearchRouter(private val context: Context, private val eventId: Long) : FlowMenuNavigator(context), AttendeesRouter {

        /**
         * Flow.set moves to a search key for this event with the ATTENDEE role and the requested
         * search type.
         */
        override fun openAttendeesSearch(type: AttendeesSearch.Type) {
            Flow.get(context).set(AttendeesSearchKey(eventId, AttendeeRole.ATTENDEE, type))
        }
    }
}
