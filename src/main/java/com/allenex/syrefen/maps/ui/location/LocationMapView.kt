/*
 * Base frame layout for location maps: it inflates a layout holding a toolbar, inserts a
 * subclass-built map view as the bottom child, and keeps the map's top padding matched to the
 * toolbar's bottom. Lifecycle and activity-result callbacks go straight to that map view, which
 * subclasses supply via createMapView and read back with getTypedMapView.
 */
package com.allenex.syrefen.maps.ui.location

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import com.allenex.syrefen.maps.R
import com.allenex.syrefen.maps.ui.common.MapLayoutBase
import com.allenex.syrefen.ui.screen.ScreenNamed
import com.allenex.syrefen.ui.screen.ViewLifecycleListener
import com.allenex.syrefen.ui.screens.results.callbacks.ActivityResultReceiver
import kotlinx.android.synthetic.main.v_map_location.view.*

/**
 * Содержит основную карту
 */
internal abstract class LocationMapView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr),
    ViewLifecycleListener,
    ActivityResultReceiver,
    ScreenNamed {

    // Though lazy, this is first read in init through addMapView, so createMapView runs inside the
    // base constructor, before subclass properties are initialized.
    private val mapView by lazy { createMapView(context) }

    init {
        View.inflate(context, R.layout.v_map_location, this)
        addMapView()
        // On every toolbar layout pass the map's top padding becomes the toolbar's bottom
        // coordinate; a toolbar ending at 56 px gives a top padding of 56.
        locationMapToolbar.addOnLayoutChangeListener { _, _, _, _, bottom, _, _, _, _ ->
            mapView.setMapPadding(0, bottom, 0, 0)
        }
    }

    private fun addMapView() {
        addView(mapView, 0, ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT))
    }

    protected fun <T : MapLayoutBase> getTypedMapView(): T {
        @Suppress("UNCHECKED_CAST")
        return mapView as T
    }

    protected abstract fun createMapView(context: Context): MapLayoutBase

    override fun onViewAppeared() {
        mapView.onViewAppeared()
    }

    override fun onViewDisappeared() {
        mapView.onViewDisappeared()
    }

    override fun onViewDestroyed() {
        mapView.onViewDestroyed()
    }

    fun setTitle(title: CharSequence?) {
        locationMapToolbar.title = title
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        mapView.onActivityResult(requestCode, resultCode, data)
    }
}
