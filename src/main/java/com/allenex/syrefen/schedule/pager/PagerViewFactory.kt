package com.allenex.syrefen.schedule.pager

import android.content.Context
import com.allenex.syrefen.schedule.ui.list.SessionsListRouter
import com.allenex.syrefen.schedule.ui.pager.sessions.filter.FilterRouter
import com.allenex.syrefen.ui.common.widget.NavigationPresenter

/**
 * Creates the schedule pager: the sessions page and the favorites page of an event's schedule.
 */
interface PagerViewFactory {
    fun create(context: Context,
               eventId: Long,
               componentId: String,
               router: SessionsPagerRouter,
               sessionsRouter: SessionsListRouter,
               filterRouter: FilterRouter,
               navigationPresenter: NavigationPresenter): SessionsPagerView
}
