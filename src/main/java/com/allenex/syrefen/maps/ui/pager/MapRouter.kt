/*
 * Pager router that can also open a tab by id or a map location.
 */
package com.allenex.syrefen.maps.ui.pager

import com.syrefen.pager.Router
import com.google.android.gms.maps.model.LatLng

interface MapRouter : Router {

    fun openTab(id: Long)
    fun openLocation(
        location: LatLng,
        name: String?
    )
}
