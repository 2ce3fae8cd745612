/*
 * Supplies the attendee pager's tabs for one event component and role. eventId and componentId go
 * to PagerModel. The router and meetings presenter are shared by both tabs.
 */
package com.allenex.syrefen.attendees.pager

import com.syrefen.pager.PagerModel
import com.allenex.syrefen.attendees.data.AttendeeRole
import com.allenex.syrefen.attendees.ui.pager.all.AttendeesTabAll
import com.allenex.syrefen.attendees.ui.pager.common.AttendeesTab
import com.allenex.syrefen.attendees.ui.pager.common.AttendeesTabRouter
import com.allenex.syrefen.attendees.ui.pager.favorites.AttendeesTabFavorite
import com.allenex.syrefen.meetings.ui.MeetingsPresenter

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

class AttendeesPagerModel(
    eventId: Long,
    componentId: String,
    val role: AttendeeRole,
    private val attendeesRouter: AttendeesTabRouter,
    private val meetingsPresenter: MeetingsPresenter
) : PagerModel(eventId, componentId), AttendeesPagerApi {

    /**
     * Emits one fixed list and completes, with the All tab before Favorite. AttendeesTabAll takes
     * eventId before componentId, while AttendeesTabFavorite takes componentId first.
     */
    override val pages: Flow<List<AttendeesTab>> get() =
        flowOf(
            listOf(
                AttendeesTabAll(eventId, componentId, role, attendeesRouter, meetingsPresenter),
                AttendeesTabFavorite(componentId, eventId, role, attendeesRouter, meetingsPresenter)
            )
        )
}
