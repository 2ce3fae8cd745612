/*
 * Handles the add action by asking the router for an attendee search whose type matches the
 * selected tab.
 */
package com.allenex.syrefen.ui.networking

import android.content.Context
import com.syrefen.pager.PagerModelBase
import com.syrefen.pager.PagerPresenter
import com.syrefen.pager.PagerTab
import com.allenex.syrefen.attendees.ui.search.AttendeesSearch
import com.allenex.syrefen.ui.networking.chats.NetworkingChatsTab
import com.allenex.syrefen.ui.networking.meetings.NetworkingMeetingsTab

/**
 * Presenter of the networking screen.
 */
class NetworkingPresenter(context: Context, model: PagerModelBase, router: AttendeesRouter) : PagerPresenter<PagerModelBase, AttendeesRouter>(context, model, router), NetworkingActions {

    /**
     * For example, a chats tab opens a CHAT_ATTENDEE search, while any tab that is neither chats
     * nor meetings falls back to a plain ATTENDEE search.
     */
    override fun addAttendees(tab: PagerTab) = router.openAttendeesSearch(when (tab) {
        is NetworkingChatsTab -> AttendeesSearch.Type.CHAT_ATTENDEE
        is NetworkingMeetingsTab -> AttendeesSearch.Type.MEETING_ATTENDEE
        else -> AttendeesSearch.Type.ATTENDEE
    })
}
