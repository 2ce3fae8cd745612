/*
 * Contract for building a location screen's view from the event id, the title, optional map data
 * and location details, and a router.
 */
package com.allenex.syrefen.maps.ui.location

import android.content.Context
import android.view.View
import com.allenex.syrefen.maps.data.MapData
import com.allenex.syrefen.maps.data.MapLocationDetails
import com.allenex.syrefen.maps.ui.pager.MapRouter

interface LocationViewFactory {

    fun createView(
        context: Context,
        eventId: Long,
        title: String,
        mapData: MapData?,
        details: MapLocationDetails?,
        router: MapRouter
    ): View
}
