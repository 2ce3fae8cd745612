/*
 * Flow key of the attendee or speaker pager for one of an event's menu components, built by a
 * factory that Koin injects. The view gets a navigation presenter fed from the badge service. It
 * also gets a single callbacks object that handles side-menu navigation through FlowMenuNavigator
 * and opens the attendee search and attendee details. Because it is a Parcelize data class, the
 * generated equals, hashCode and parcel code all come from the constructor fields.
 */
package com.allenex.syrefen.ui.attendees

import android.content.Context
import android.os.Parcelable
import android.view.View
import com.allenex.syrefen.attendees.data.AttendeeItem
import com.allenex.syrefen.attendees.data.AttendeeRole
import com.allenex.syrefen.attendees.data.joinNames
import com.allenex.syrefen.attendees.pager.AttendeesPagerFactory
import com.allenex.syrefen.attendees.pager.Router
import com.allenex.syrefen.attendees.ui.pager.common.AttendeesTabRouter
import com.allenex.syrefen.attendees.ui.search.AttendeesSearch
import com.allenex.syrefen.meetings.ui.MeetingsPresenter
import com.allenex.syrefen.services.badge.BadgeMapper
import com.allenex.syrefen.services.badge.BadgeService
import com.allenex.syrefen.services.navigation.ComponentKey
import com.allenex.syrefen.services.navigation.ViewKey
import com.allenex.syrefen.ui.common.widget.NavigationPresenter
import com.allenex.syrefen.ui.navigation.FlowMenuNavigator
import flow.Flow
import kotlinx.android.parcel.IgnoredOnParcel
import kotlinx.android.parcel.Parcelize
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * Flow key of the attendee (or, by [role], speaker) list of an event's menu component. Only the
 * three fields are parcelled and compared.
 */
@Parcelize
data class AttendeesKey(
    private val eventId: Long,
    override val componentId: String,
    private val role: AttendeeRole
) : ViewKey, ComponentKey, Parcelable, KoinComponent {

    /**
     * IgnoredOnParcel keeps this lazy Koin delegate out of the parcel. It is resolved on first use
     * instead.
     */
    @IgnoredOnParcel
    private val viewFactory by inject<AttendeesPagerFactory>()

    @IgnoredOnParcel
    private val badges by inject<BadgeService>()

    override fun createView(context: Context): View {
        // One callbacks object serves as both the pager router and the tabs' router.
        val callbacks = AttendeesKeyCallbacks(context, eventId, role)

        return viewFactory.create(
            context = context,
            eventId = eventId,
            componentId = componentId,
            role = role,
            navigationPresenter = NavigationPresenter(context, BadgeMapper.map(badges)),
            router = callbacks,
            attendeesRouter = callbacks,
            meetingsPresenter = MeetingsPresenter()
        )
    }

    private class AttendeesKeyCallbacks(
        private val context: Context,
        private val eventId: Long,
        private val role: AttendeeRole
    ) : FlowMenuNavigator(context), Router, AttendeesTabRouter {

        /**
         * Search opened from the list uses the ATTENDEE type, and SearchRouter maps that type to
         * no tab, so a found attendee opens without a preset tab. Passing the role keeps a speaker
         * list searching speakers.
         */
        override fun openSearch() = Flow.get(context).set(AttendeesSearchKey(eventId, role, AttendeesSearch.Type.ATTENDEE))

        /**
         * The name shown is the first and last name joined. No tab is given, so the details open
         * on their default tab.
         */
        override fun openAttendee(item: AttendeeItem) = Flow.get(context)
            .set(AttendeeKey(item.eventId, item.attendeeId, joinNames(item.firstName, item.lastName), item.role))
    }
}
