package com.allenex.syrefen.maps.ui.indoor

/**
 * An indoor map image: its URL ([name]) and size.
 */
data class MapInfo(val name: String, val width: Int, val height: Int)
