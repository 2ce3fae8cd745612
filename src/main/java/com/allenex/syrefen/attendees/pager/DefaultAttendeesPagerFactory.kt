/*
 * Assembles one attendee pager screen. It creates the view and a model for the given event,
 * component and role, holding the All and Favorite tabs. It then builds a presenter that joins
 * that model to the router, and sets it and the navigation presenter on the view. Each create call
 * builds new objects, and no instance is shared between calls.
 */
package com.allenex.syrefen.attendees.pager

import android.content.Context

import com.allenex.syrefen.attendees.data.AttendeeRole
import com.allenex.syrefen.attendees.ui.pager.common.AttendeesTabRouter
import com.allenex.syrefen.meetings.ui.MeetingsPresenter
import com.allenex.syrefen.ui.common.widget.NavigationPresenter

class DefaultAttendeesPagerFactory : AttendeesPagerFactory {

    override fun create(
        context: Context,
        eventId: Long,
        componentId: String,
        role: AttendeeRole,
        navigationPresenter: NavigationPresenter,
        router: Router,
        attendeesRouter: AttendeesTabRouter,
        meetingsPresenter: MeetingsPresenter
    ): AttendeesPagerView =
        AttendeesPagerView(context).also { view ->

            val model = AttendeesPagerModel(eventId, componentId, role, attendeesRouter, meetingsPresenter)

            view.presenter = (
                AttendeesPagerPresenter(
                    context = context,
                    model = model,
                    router = router
                )
            )

            view.navigationPresenter = navigationPresenter
        }
}
