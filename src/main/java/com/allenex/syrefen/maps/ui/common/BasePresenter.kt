/*
 * Connects a MapItem model to a GoogleMap. attachView and detachView bracket the view. onMapReady
 * installs the click listeners and subscribes to the model's pins, and each emission replaces
 * every marker on the map. Each marker carries its MapListItem as its tag, which the listeners
 * read back to track the selected pin and to route to its location. The single pin subscription
 * lives in a CompositeDisposable, cleared on detach and before each new subscription.
 */
package com.allenex.syrefen.maps.ui.common

import android.content.Context
import com.allenex.syrefen.logging.Logger
import com.allenex.syrefen.maps.ui.pager.MapRouter
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * Places the model's pins on the map. A pin's info window opens the sessions at its location; the
 * directions button opens the selected pin (or the first one) in a map app.
 */
open class BasePresenter(
    context: Context,
    private val model: MapItem,
    private val router: MapRouter
) {

    private var view: MapView2? = null
    /**
     * markers and items hold the latest emission, so the next showPins can remove the old markers
     * and the directions button has pins to choose from.
     */
    private var markers: List<Marker> = emptyList()
    private var items: List<MapItem.MapListItem> = emptyList()
    private var selected: MapItem.MapListItem? = null
    private val pins = CompositeDisposable()

    open fun attachView(view: MapView2) {
        this.view = view
    }

    /**
     * Clearing the disposable stops pin emissions before the view reference is dropped.
     */
    open fun detachView() {
        pins.clear()
        markers = emptyList()
        items = emptyList()
        selected = null
        view = null
    }

    open fun onMapReady(map: GoogleMap) {
        view?.setDirectionsButtonVisible(true)
        map.setOnMarkerClickListener { marker ->
            selected = marker.tag as? MapItem.MapListItem
            // false keeps the default: the camera centres on the marker and its info window opens.
            false
        }
        map.setOnInfoWindowClickListener { marker ->
            (marker.tag as? MapItem.MapListItem)?.locationId?.let { router.openTab(it) }
        }
        // Clearing first keeps a repeated onMapReady from leaving two subscriptions that both draw
        // markers.
        pins.clear()
        pins.add(model.observePins()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ items -> showPins(map, items) }, { Logger.error("Maps", "Map pins are not loaded", it) }))
    }

    /**
     * The selection is reset because its marker is among those removed.
     */
    protected open fun showPins(map: GoogleMap, items: List<MapItem.MapListItem>) {
        markers.forEach { it.remove() }
        this.items = items
        selected = null
        markers = items.map { item ->
            val hsv = FloatArray(3)
            // Only the hue of the item's ARGB colour is used, because default markers are tinted
            // by hue alone; pure red gives hue 0 and pure blue gives 240.
            android.graphics.Color.colorToHSV(item.color, hsv)
            map.addMarker(MarkerOptions()
                .position(item.position)
                .title(item.title)
                .snippet(item.text)
                .icon(BitmapDescriptorFactory.defaultMarker(hsv[0])))
                .apply { tag = item }
        }
    }

    /**
     * Does nothing when no pins are shown.
     */
    fun onDirectionsClicked() {
        (selected ?: items.firstOrNull())?.let { router.openLocation(it.position, it.title) }
    }
}
