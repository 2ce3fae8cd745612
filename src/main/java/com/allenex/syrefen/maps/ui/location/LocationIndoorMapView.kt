/*
 * Location map screen backed by an IndoorMapLayout, which the base class builds through
 * createMapView and places behind its toolbar; presenters are handed to that layout.
 */
package com.allenex.syrefen.maps.ui.location

import android.content.Context
import android.util.AttributeSet
import com.allenex.syrefen.maps.ui.indoor.IndoorMapLayout
import com.allenex.syrefen.maps.ui.indoor.IndoorMapPresenter

internal class LocationIndoorMapView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LocationMapView(context, attrs, defStyleAttr) {

    fun setPresenter(presenter: IndoorMapPresenter) {
        // The cast succeeds because createMapView below returns an IndoorMapLayout.
        getTypedMapView<IndoorMapLayout>().setPresenter(presenter)
    }

    override val screenName: String
        get() = "Maps: Indoor"

    override fun createMapView(context: Context) = IndoorMapLayout(context)
}
