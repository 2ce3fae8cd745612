// Plain stand-in for the Google Maps SDK's GoogleMap, UiSettings and camera updates (play-services-maps
// needs the device's Google Play services): keeps the markers, ground overlays, camera, style and
// listeners the app gives it, draws nothing. A run reads them back (markers, groundOverlays,
// cameraPosition, mapStyle) and taps as a user would (clickMarker, clickInfoWindow).
package com.google.android.gms.maps

import android.view.View
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.GroundOverlay
import com.google.android.gms.maps.model.GroundOverlayOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import org.json.JSONArray
import kotlin.math.PI
import kotlin.math.ln
import kotlin.math.log2
import kotlin.math.min
import kotlin.math.tan

class GoogleMap internal constructor(private val view: View) {

    fun interface OnMarkerClickListener {
        fun onMarkerClick(marker: Marker): Boolean
    }

    fun interface OnInfoWindowClickListener {
        fun onInfoWindowClick(marker: Marker)
    }

    val uiSettings = UiSettings()

    var cameraPosition = CameraPosition(LatLng(0.0, 0.0), MIN_ZOOM)
        private set

    /** The style last set (null: the default). */
    var mapStyle: MapStyleOptions? = null
        private set

    private val shownMarkers = mutableListOf<Marker>()
    private val overlays = mutableListOf<GroundOverlay>()
    private var padding = IntArray(4)
    private var minZoom = MIN_ZOOM
    private var targetBounds: LatLngBounds? = null
    private var markerClick: OnMarkerClickListener? = null
    private var infoWindowClick: OnInfoWindowClickListener? = null

    /** The markers on the map, in the order added. */
    val markers: List<Marker> get() = shownMarkers.toList()

    /** The ground overlays on the map, in the order added. */
    val groundOverlays: List<GroundOverlay> get() = overlays.toList()

    fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        padding = intArrayOf(left, top, right, bottom)
    }

    fun setOnMarkerClickListener(listener: OnMarkerClickListener?) {
        markerClick = listener
    }

    fun setOnInfoWindowClickListener(listener: OnInfoWindowClickListener?) {
        infoWindowClick = listener
    }

    fun addMarker(options: MarkerOptions): Marker = Marker(this, options).also { shownMarkers += it }

    fun addGroundOverlay(options: GroundOverlayOptions): GroundOverlay = GroundOverlay(this, options).also { overlays += it }

    /** True when the style's JSON reads as a style (an array of rules). */
    fun setMapStyle(style: MapStyleOptions?): Boolean {
        mapStyle = style
        return style == null || runCatching { JSONArray(style.json) }.isSuccess
    }

    fun setMinZoomPreference(zoom: Float) {
        minZoom = zoom.coerceIn(MIN_ZOOM, MAX_ZOOM)
        cameraPosition = limited(cameraPosition)
    }

    fun setLatLngBoundsForCameraTarget(bounds: LatLngBounds?) {
        targetBounds = bounds
        cameraPosition = limited(cameraPosition)
    }

    fun moveCamera(update: CameraUpdate) {
        val density = view.resources.displayMetrics.density
        val width = (view.width - padding[0] - padding[2]) / density
        val height = (view.height - padding[1] - padding[3]) / density
        cameraPosition = limited(update.move(cameraPosition, width, height, density))
    }

    /**
     * A tap on [marker]: its click listener, and unless that takes the tap, what the map does by
     * default: the camera centres on the marker and its info window opens.
     */
    fun clickMarker(marker: Marker) {
        check(marker in shownMarkers) { "The marker is not on the map" }
        if (markerClick?.onMarkerClick(marker) == true) return
        cameraPosition = limited(CameraPosition(marker.position, cameraPosition.zoom))
        marker.showInfoWindow()
    }

    /** A tap on the info window [marker] shows. */
    fun clickInfoWindow(marker: Marker) {
        check(marker.isInfoWindowShown) { "The marker's info window is not shown" }
        infoWindowClick?.onInfoWindowClick(marker)
    }

    internal fun remove(marker: Marker) {
        shownMarkers -= marker
    }

    internal fun remove(overlay: GroundOverlay) {
        overlays -= overlay
    }

    /** One info window at a time: showing [marker]'s closes the others. */
    internal fun infoWindowShown(marker: Marker) = shownMarkers.filter { it != marker }.forEach { it.hideInfoWindow() }

    private fun limited(position: CameraPosition): CameraPosition {
        // The target stays within the bounds set for it (bounds across the antimeridian are not kept to).
        val b = targetBounds
        val target = if (b == null || b.southwest.longitude > b.northeast.longitude) position.target
        else LatLng(position.target.latitude.coerceIn(b.southwest.latitude, b.northeast.latitude),
            position.target.longitude.coerceIn(b.southwest.longitude, b.northeast.longitude))
        return CameraPosition(target, position.zoom.coerceIn(minZoom, MAX_ZOOM))
    }

    companion object {
        internal const val MIN_ZOOM = 2F
        internal const val MAX_ZOOM = 21F
    }
}

class UiSettings internal constructor() {
    var isMapToolbarEnabled = true
    var isZoomControlsEnabled = true
    var isIndoorLevelPickerEnabled = true
}

/** A camera move, worked out against the map's size in dp (less its padding) when applied. */
class CameraUpdate internal constructor(
    internal val move: (current: CameraPosition, width: Float, height: Float, density: Float) -> CameraPosition
)

object CameraUpdateFactory {

    @JvmStatic
    fun newLatLngZoom(latLng: LatLng, zoom: Float) = CameraUpdate { _, _, _, _ -> CameraPosition(latLng, zoom) }

    /**
     * The camera centred on [bounds] at the greatest zoom that shows them whole, [padding] pixels
     * from each edge; the world is 256 dp wide at zoom 0 (Web Mercator).
     */
    @JvmStatic
    fun newLatLngBounds(bounds: LatLngBounds, padding: Int) = CameraUpdate { _, width, height, density ->
        val w = width - 2 * padding / density
        val h = height - 2 * padding / density
        check(w > 0 && h > 0) { "Error using newLatLngBounds(LatLngBounds, int): Map size can't be 0. Most likely, layout has not yet occured for the map view." }
        val lngSpan = (bounds.northeast.longitude - bounds.southwest.longitude).let { if (it < 0) it + 360 else it }
        val latSpan = mercator(bounds.northeast.latitude) - mercator(bounds.southwest.latitude)
        val zoom = min(log2(w * 360 / (256 * lngSpan)), log2(h * 2 * PI / (256 * latSpan))).toFloat()
        CameraPosition(bounds.center, zoom)
    }

    private fun mercator(latitude: Double) = ln(tan(PI / 4 + Math.toRadians(latitude) / 2))
}
