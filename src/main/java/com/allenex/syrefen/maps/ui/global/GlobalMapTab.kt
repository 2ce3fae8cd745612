/*
 * The GLOBAL tab of the map pager. Its view is a GlobalMapView whose presenter shows every global
 * pin of the event given as id, and its title is a fixed string resource.
 */
package com.allenex.syrefen.maps.ui.global

import android.content.Context
import android.view.View
import com.allenex.syrefen.maps.R
import com.allenex.syrefen.maps.ui.MapTab
import com.allenex.syrefen.maps.ui.pager.MapRouter
import com.syrefen.pager.ConstantTitle
import com.syrefen.pager.PagerTab

internal class GlobalMapTab(
    id: Long,
    componentId: String,
    private val router: MapRouter
) : MapTab(id, componentId, MapTab.Type.GLOBAL) {

    override fun createView(context: Context): View =
        GlobalMapView(context).also {
            // Each created view gets its own model and presenter.
            it.setPresenter(GlobalMapPresenter(context, GlobalMapModel(id), router))
        }

    override fun createTitle(context: Context): PagerTab.TitleSource =
        ConstantTitle(context.getString(R.string.map_global_title))
}
