/*
 * Lets a presenter drive the indoor map screen: map name, selector visibility, the selectable
 * maps, and action visibility.
 */
package com.allenex.syrefen.maps.ui.indoor

import com.allenex.syrefen.maps.data.IndoorItem
import com.allenex.syrefen.maps.ui.common.MapView2

interface IndoorMapView : MapView2 {
    fun setMapName(name: String)
    fun setMapSelectorVisible(visible: Boolean)
    fun setMaps(maps: List<IndoorItem>)
    fun showMapActions()
    fun hideMapActions()
}
