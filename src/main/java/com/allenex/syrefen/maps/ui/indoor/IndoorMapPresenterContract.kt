package com.allenex.syrefen.maps.ui.indoor

import com.allenex.syrefen.maps.data.IndoorItem

/**
 * What the indoor map view asks of its presenter besides the map itself.
 */
interface IndoorMapPresenterContract {
    fun loadMapDetails()
    fun selectMap(map: IndoorItem)
}
