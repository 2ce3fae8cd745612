/*
 * The global map screen. It is a MapLayoutBase that sets up its map and directions button when
 * constructed and reports a fixed screen name.
 */
package com.allenex.syrefen.maps.ui.global

import android.content.Context
import android.util.AttributeSet
import com.allenex.syrefen.maps.ui.common.MapLayoutBase
import com.allenex.syrefen.ui.screen.ScreenNamed

class GlobalMapView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : MapLayoutBase(context, attrs, defStyleAttr), ScreenNamed {

    override val screenName: String
        get() = "Maps: Google"

    init {
        setUpMap()
        setUpMapControls()
    }

    /**
     * Accepts only a GlobalMapPresenter and hands it to the base class.
     */
    fun setPresenter(presenter: GlobalMapPresenter) {
        super.setPresenter(presenter)
    }
}
