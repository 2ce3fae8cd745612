/*
 * Builds the map pager view: the context is wrapped in the map theme, swiping is turned off, and a
 * pager presenter is attached whose model gets id as its eventId and uses the same router as the
 * presenter; the navigation presenter is set last.
 */
package com.allenex.syrefen.maps.ui.pager

import android.content.Context
import android.view.ContextThemeWrapper
import com.syrefen.pager.PagerPresenter
import com.syrefen.pager.PagerView
import com.syrefen.pager.Router
import com.allenex.syrefen.maps.R
import com.allenex.syrefen.ui.common.widget.NavigationPresenter

class DefaultMapPagerViewFactory : MapPagerViewFactory {

    override fun createView(
        context: Context,
        id: Long,
        componentId: String,
        router: MapRouter,
        navigationPresenter: NavigationPresenter
    ): PagerView<PagerPresenter<MapPagerModel, Router>> {
        val view = PagerView<PagerPresenter<MapPagerModel, Router>>(
            ContextThemeWrapper(context, R.style.Theme_Syrefen_Map)
        )
        view.isSwipeEnabled = false
        view.presenter = PagerPresenter(
            context = context,
            model = MapPagerModel(
                eventId = id,
                componentId = componentId,
                router = router
            ),
            router = router
        )
        view.navigationPresenter = navigationPresenter
        return view
    }
}
