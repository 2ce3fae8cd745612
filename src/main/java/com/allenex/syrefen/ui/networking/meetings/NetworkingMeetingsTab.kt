/*
 * Supplies the meetings page of the networking pager for one event. Its view comes from an
 * injected Meetings.ViewFactory, given the event id, a MeetingsNavigator and an auth navigator
 * built from an AuthSourceRouter tagged AuthSource.MEETINGS. Its title comes from a
 * NetworkingMeetingsTabTitle.
 */
package com.allenex.syrefen.ui.networking.meetings

import android.content.Context
import android.view.View
import com.allenex.syrefen.auth.AuthSource
import com.allenex.syrefen.auth.service.AuthNavigatorFactory
import com.allenex.syrefen.meetings.ui.list.Meetings
import com.allenex.syrefen.ui.networking.NetworkingTab
import com.allenex.syrefen.ui.registration.auth.AuthSourceRouter
import org.koin.core.KoinComponent
import org.koin.core.inject

internal class NetworkingMeetingsTab(id: Long) : NetworkingTab(id, NetworkingTab.Type.MEETINGS), KoinComponent {
    private val viewFactory: Meetings.ViewFactory by inject()
    private val authFactory: AuthNavigatorFactory by inject()

    override fun createView(context: Context): View =
            viewFactory.createView(
                    context,
                    id,
                    MeetingsNavigator(context, id),
                    authFactory.create(AuthSourceRouter(context, id, AuthSource.MEETINGS))
            )

    /**
     * The return type is the concrete title class rather than PagerTab.TitleSource, which the
     * override allows because that class implements it.
     */
    override fun createTitle(context: Context): NetworkingMeetingsTabTitle =
            NetworkingMeetingsTabTitle(context, id)
}
