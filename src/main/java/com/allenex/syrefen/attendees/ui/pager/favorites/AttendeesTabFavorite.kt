/*
 * Pages the attendees or speakers starred on this device through the favourites queries. It keeps
 * the base index, which never emits, so no letter bar is drawn. The constructor takes componentId
 * before eventId, the reverse of AttendeesTab's order.
 */
package com.allenex.syrefen.attendees.ui.pager.favorites

import android.content.Context
import com.allenex.syrefen.attendees.R
import com.allenex.syrefen.attendees.data.AttendeeField
import com.allenex.syrefen.attendees.data.AttendeeRole
import com.allenex.syrefen.attendees.ui.pager.common.AttendeesTab
import com.allenex.syrefen.attendees.ui.pager.common.AttendeesTabRouter
import com.allenex.syrefen.meetings.ui.MeetingsPresenter
import com.syrefen.pager.ConstantTitle
import com.syrefen.pager.PagerTab

/**
 * The attendees (or speakers) starred on this device.
 */
class AttendeesTabFavorite(
    componentId: String,
    eventId: Long,
    role: AttendeeRole,
    router: AttendeesTabRouter,
    meetingsPresenter: MeetingsPresenter
) : AttendeesTab(eventId, componentId, role, router, meetingsPresenter) {

    override fun page(statuses: List<AttendeeField>) = when (role) {
        AttendeeRole.ATTENDEE -> attendees.pageFavoriteAttendees(eventId, deviceId, statuses)
        AttendeeRole.SPEAKER -> attendees.pageFavoriteSpeakers(eventId, deviceId, statuses)
    }

    /**
     * Unlike the All tab, the title is a fixed string that does not depend on the event's
     * component.
     */
    override fun createTitle(context: Context): PagerTab.TitleSource = ConstantTitle(context.getString(R.string.attendees_tab_favorites))
}
