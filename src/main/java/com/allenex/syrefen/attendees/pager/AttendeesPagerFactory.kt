package com.allenex.syrefen.attendees.pager

import android.content.Context
import com.allenex.syrefen.attendees.data.AttendeeRole
import com.allenex.syrefen.attendees.ui.pager.common.AttendeesTabRouter
import com.allenex.syrefen.meetings.ui.MeetingsPresenter
import com.allenex.syrefen.ui.common.widget.NavigationPresenter

/**
 * Creates the attendee (or speaker) list of an event's menu component: all and favourites tabs.
 */
interface AttendeesPagerFactory {
    fun create(
        context: Context,
        eventId: Long,
        componentId: String,
        role: AttendeeRole,
        navigationPresenter: NavigationPresenter,
        router: Router,
        attendeesRouter: AttendeesTabRouter,
        meetingsPresenter: MeetingsPresenter
    ): AttendeesPagerView
}
