// Plain stand-in for the Google Maps SDK's model classes (play-services-maps needs the device's Google
// Play services): positions and bounds with the SDK's arithmetic (android-maps-utils' SphericalUtil
// reads LatLng's fields), and the markers, ground overlays, images and style the app hands a
// GoogleMap, kept so a run can read them back (BitmapDescriptor.bitmap, GroundOverlay.image).
package com.google.android.gms.maps.model

import android.content.Context
import android.graphics.Bitmap
import com.google.android.gms.maps.GoogleMap

/** Latitude kept within [-90, 90], longitude wrapped into [-180, 180). */
class LatLng(latitude: Double, longitude: Double) {
    @JvmField val latitude = latitude.coerceIn(-90.0, 90.0)
    @JvmField val longitude = if (longitude >= -180.0 && longitude < 180.0) longitude else ((longitude - 180.0) % 360.0 + 360.0) % 360.0 - 180.0

    override fun equals(other: Any?) = other is LatLng && latitude.equals(other.latitude) && longitude.equals(other.longitude)

    override fun hashCode() = 31 * latitude.hashCode() + longitude.hashCode()

    override fun toString() = "lat/lng: ($latitude,$longitude)"
}

class LatLngBounds(@JvmField val southwest: LatLng, @JvmField val northeast: LatLng) {

    val center: LatLng
        get() {
            val east = if (southwest.longitude <= northeast.longitude) northeast.longitude else northeast.longitude + 360
            return LatLng((southwest.latitude + northeast.latitude) / 2, (southwest.longitude + east) / 2)
        }

    fun contains(point: LatLng) = point.latitude in southwest.latitude..northeast.latitude && containsLongitude(point.longitude)

    private fun containsLongitude(longitude: Double) =
        if (southwest.longitude <= northeast.longitude) longitude in southwest.longitude..northeast.longitude
        else longitude >= southwest.longitude || longitude <= northeast.longitude

    /** The smallest bounds holding every point included; a longitude outside widens the nearer side. */
    class Builder {
        private var south = Double.POSITIVE_INFINITY
        private var north = Double.NEGATIVE_INFINITY
        private var west = Double.NaN
        private var east = Double.NaN

        fun include(point: LatLng): Builder {
            south = minOf(south, point.latitude)
            north = maxOf(north, point.latitude)
            val lng = point.longitude
            when {
                west.isNaN() -> { west = lng; east = lng }
                LatLngBounds(LatLng(0.0, west), LatLng(0.0, east)).containsLongitude(lng) -> Unit
                (west - lng + 360) % 360 < (lng - east + 360) % 360 -> west = lng
                else -> east = lng
            }
            return this
        }

        fun build(): LatLngBounds {
            check(!west.isNaN()) { "no included points" }
            return LatLngBounds(LatLng(south, west), LatLng(north, east))
        }
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}

class CameraPosition(@JvmField val target: LatLng, @JvmField val zoom: Float)

/** An image for a marker or overlay: a bitmap, or the default marker in a colour [hue]. */
class BitmapDescriptor internal constructor(val bitmap: Bitmap?, val hue: Float?)

object BitmapDescriptorFactory {

    @JvmStatic
    fun defaultMarker(hue: Float) = BitmapDescriptor(null, hue)

    /** Takes a Java caller's null as the SDK does, with a NullPointerException. */
    @JvmStatic
    fun fromBitmap(image: Bitmap?) = BitmapDescriptor(image ?: throw NullPointerException("null reference"), null)
}

class MarkerOptions {
    var position: LatLng? = null
        private set
    var title: String? = null
        private set
    var snippet: String? = null
        private set
    var icon: BitmapDescriptor? = null
        private set

    fun position(latLng: LatLng) = apply { position = latLng }

    fun title(title: String?) = apply { this.title = title }

    fun snippet(snippet: String?) = apply { this.snippet = snippet }

    fun icon(icon: BitmapDescriptor?) = apply { this.icon = icon }
}

class Marker internal constructor(private val map: GoogleMap, options: MarkerOptions) {
    val position: LatLng = requireNotNull(options.position) { "a marker needs a position" }
    val title: String? = options.title
    val snippet: String? = options.snippet
    var tag: Any? = null
    var isInfoWindowShown = false
        private set

    /** An info window opens only for a marker with a title. */
    fun showInfoWindow() {
        if (title == null) return
        map.infoWindowShown(this)
        isInfoWindowShown = true
    }

    fun hideInfoWindow() {
        isInfoWindowShown = false
    }

    fun remove() {
        isInfoWindowShown = false
        map.remove(this)
    }
}

class GroundOverlayOptions {
    var image: BitmapDescriptor? = null
        private set
    var location: LatLng? = null
        private set
    var width = 0F
        private set
    var height = 0F
        private set

    fun image(image: BitmapDescriptor) = apply { this.image = image }

    /** Centred on [location], [width] by [height] metres. */
    fun position(location: LatLng, width: Float, height: Float) = apply {
        this.location = location
        this.width = width
        this.height = height
    }
}

class GroundOverlay internal constructor(private val map: GoogleMap, options: GroundOverlayOptions) {
    val image: BitmapDescriptor = requireNotNull(options.image) { "a ground overlay needs an image" }
    val position: LatLng = requireNotNull(options.location) { "a ground overlay needs a position" }
    val width = options.width
    val height = options.height

    fun remove() = map.remove(this)
}

class MapStyleOptions(val json: String) {
    companion object {
        @JvmStatic
        fun loadRawResourceStyle(context: Context, resourceId: Int) =
            MapStyleOptions(context.resources.openRawResource(resourceId).bufferedReader().use { it.readText() })
    }
}
