/*
 * Assembles the sessions pager screen. It creates the view, then a presenter over a new
 * SessionsPagerModel built from the event id, component id and the two list routers, with the
 * pager router going to the presenter. Swiping between pages is turned off and the navigation
 * presenter is handed to the view.
 */
package com.allenex.syrefen.schedule.pager

import android.content.Context
import com.allenex.syrefen.schedule.ui.list.SessionsListRouter
import com.allenex.syrefen.schedule.ui.pager.sessions.filter.FilterRouter
import com.allenex.syrefen.ui.common.widget.NavigationPresenter

class SessionsPagerViewFactory : PagerViewFactory {

	override fun create(context: Context,
						eventId: Long,
						componentId: String,
						router: SessionsPagerRouter,
						sessionsRouter: SessionsListRouter,
						filterRouter: FilterRouter,
						navigationPresenter: NavigationPresenter): SessionsPagerView {
		val view = SessionsPagerView(context)
        // Set after construction; the view's init only registers the menu listener, which reads
        // the presenter when search is tapped.
        view.presenter = (
			SessionsPagerPresenter(
				context,
				SessionsPagerModel(eventId, componentId, sessionsRouter, filterRouter),
                router
            )
        )

		view.isSwipeEnabled = false
		view.navigationPresenter = navigationPresenter

        return view
    }
}
