package com.allenex.syrefen.maps.ui.pager

import android.content.Context
import android.view.View
import com.allenex.syrefen.ui.common.widget.NavigationPresenter

interface MapPagerViewFactory {

    /**
     * id becomes the pager model's eventId, which keys the locale and settings lookups.
     */
    fun createView(
        context: Context,
        id: Long,
        componentId: String,
        router: MapRouter,
        navigationPresenter: NavigationPresenter
    ): View
}
