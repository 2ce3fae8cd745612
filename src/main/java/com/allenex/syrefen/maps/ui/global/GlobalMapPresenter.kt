/*
 * Adds camera placement to BasePresenter. After the base class redraws the markers, a single pin
 * puts the camera on it at the model's zoom. Two or more pins are all fitted into view with a 48
 * dp margin, and no pins leave the camera where it is. The map toolbar is turned off before the
 * base class installs its listeners.
 */
package com.allenex.syrefen.maps.ui.global

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue
import com.allenex.syrefen.maps.ui.common.BasePresenter
import com.allenex.syrefen.maps.ui.common.MapItem
import com.allenex.syrefen.maps.ui.pager.MapRouter
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLngBounds

/**
 * The global map: the camera shows all the pins, or a single pin up close.
 */
class GlobalMapPresenter(
    context: Context,
    private val model: GlobalMapModel,
    router: MapRouter
) : BasePresenter(context, model, router) {

    /**
     * Converted with the system display metrics rather than the context's; at density 3.0, 48 dp
     * gives 144 px.
     */
    private val padding = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        48F, Resources.getSystem().displayMetrics).toInt()

    override fun onMapReady(map: GoogleMap) {
        map.uiSettings.isMapToolbarEnabled = false
        super.onMapReady(map)
    }

    override fun showPins(map: GoogleMap, items: List<MapItem.MapListItem>) {
        super.showPins(map, items)
        when (items.size) {
            0 -> Unit
            1 -> map.moveCamera(CameraUpdateFactory.newLatLngZoom(items[0].position, model.zoom.toFloat()))
            else -> map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds(items), padding))
        }
    }

    /**
     * showPins calls bounds only for two or more pins, since building LatLngBounds from no points
     * throws.
     */
    companion object {
        /**
         * The smallest bounds holding every pin.
         */
        fun bounds(items: List<MapItem.MapListItem>): LatLngBounds =
            items.fold(LatLngBounds.builder()) { builder, item -> builder.include(item.position) }.build()
    }
}
