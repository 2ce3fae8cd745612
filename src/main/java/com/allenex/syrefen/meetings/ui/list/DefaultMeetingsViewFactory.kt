/*
 * Builds the meetings list view for an event and gives it a presenter over a new model, along with
 * the caller's list navigator and sign-in navigator.
 */
package com.allenex.syrefen.meetings.ui.list

import android.content.Context
import android.view.View
import com.allenex.syrefen.auth.service.AuthNavigator

class DefaultMeetingsViewFactory : Meetings.ViewFactory {

    override fun createView(context: Context, eventId: Long, navigator: MeetingsListNavigator, authNavigator: AuthNavigator): View =
        MeetingsListView(context).apply {
            setPresenter(MeetingsListPresenter(MeetingsListModel(eventId), navigator, authNavigator))
        }
}
