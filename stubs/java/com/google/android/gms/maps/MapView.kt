// Plain stand-in for the Google Maps SDK's MapView (play-services-maps draws through the device's
// Google Play services app, which no machine here has): an empty view that hands its GoogleMap to
// getMapAsync callbacks on the main thread once created; it draws nothing.
package com.google.android.gms.maps

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.FrameLayout

fun interface OnMapReadyCallback {
    fun onMapReady(map: GoogleMap)
}

class MapView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val map = GoogleMap(this)
    private val waiting = mutableListOf<OnMapReadyCallback>()
    private val main = Handler(Looper.getMainLooper())
    private var created = false
    private var destroyed = false

    fun onCreate(savedInstanceState: Bundle?) {
        created = true
        deliver()
    }

    fun onStart() = Unit

    fun onResume() = Unit

    fun onPause() = Unit

    fun onStop() = Unit

    fun onDestroy() {
        destroyed = true
        waiting.clear()
    }

    /** The map reaches [callback] on the main thread, once the view is created and while it is not destroyed. */
    fun getMapAsync(callback: OnMapReadyCallback) {
        waiting += callback
        if (created) deliver()
    }

    private fun deliver() {
        main.post { while (!destroyed && waiting.isNotEmpty()) waiting.removeAt(0).onMapReady(map) }
    }
}
