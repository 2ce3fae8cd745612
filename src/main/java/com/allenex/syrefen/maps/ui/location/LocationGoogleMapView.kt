/*
 * Location map screen backed by a GlobalMapView, which the base class creates through
 * createMapView and places behind its toolbar.
 */
package com.allenex.syrefen.maps.ui.location

import android.content.Context
import android.util.AttributeSet
import com.allenex.syrefen.maps.ui.global.GlobalMapPresenter
import com.allenex.syrefen.maps.ui.global.GlobalMapView

internal class LocationGoogleMapView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LocationMapView(context, attrs, defStyleAttr) {

    fun setPresenter(presenter: GlobalMapPresenter) {
        // The cast holds because createMapView below always returns a GlobalMapView.
        getTypedMapView<GlobalMapView>().setPresenter(presenter)
    }

    override val screenName: String
        get() = "Maps: Google"

    override fun createMapView(context: Context) = GlobalMapView(context)
}
