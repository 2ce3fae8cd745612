package com.allenex.syrefen.maps.ui.location

import android.content.Context
import android.view.View
import com.allenex.syrefen.maps.data.MapData
import com.allenex.syrefen.maps.data.MapLocationDetails
import com.allenex.syrefen.maps.ui.global.GlobalMapModel
import com.allenex.syrefen.maps.ui.global.GlobalMapPresenter
import com.allenex.syrefen.maps.ui.indoor.IndoorMapPresenter
import com.allenex.syrefen.maps.ui.pager.MapRouter

/**
 * A location on an indoor map image shows that image, with the location's pin when it has one; a
 * location with a pin and no image shows the global map at the pin; with neither, the event's
 * global map.
 */
internal class DefaultLocationViewFactory : LocationViewFactory {

    override fun createView(
        context: Context,
        eventId: Long,
        title: String,
        mapData: MapData?,
        details: MapLocationDetails?,
        router: MapRouter
    ): View = when {
        mapData != null -> LocationIndoorMapView(context).apply {
            val model = if (details != null)
                LocationIndoorMapPinModel(eventId, details.pinId, title)
            else
                LocationIndoorMapImageModel(eventId, mapData.mapId, title)
            setTitle(title)
            setPresenter(IndoorMapPresenter(context, model, router))
        }
        else -> LocationGoogleMapView(context).apply {
            val model = if (details != null) LocationGlobalMapModel(eventId, details.pinId) else GlobalMapModel(eventId)
            setTitle(title)
            setPresenter(GlobalMapPresenter(context, model, router))
        }
    }
}
