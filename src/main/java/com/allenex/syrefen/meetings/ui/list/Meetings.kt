package com.allenex.syrefen.meetings.ui.list

import android.content.Context
import android.view.View
import com.allenex.syrefen.auth.service.AuthNavigator

/**
 * The list of the profile's meetings in an event. [AuthNavigator] asks for a login when the
 * meetings need one.
 */
interface Meetings {

    interface ViewFactory {
        fun createView(context: Context, eventId: Long, navigator: MeetingsListNavigator, authNavigator: AuthNavigator): View
    }
}
