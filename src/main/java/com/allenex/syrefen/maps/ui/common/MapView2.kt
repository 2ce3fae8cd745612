package com.allenex.syrefen.maps.ui.common

/**
 * What a map presenter shows besides the map's own content.
 */
interface MapView2 {
    fun showProgress()
    fun hideProgress()
    /** Shows the map. */
    fun showMap()
    /** Hides the map while it has nothing to show. */
    fun clearMap()
    /** Takes away an error or "unavailable" message. */
    fun resetMap()
    fun showError()
    fun showUnavailable()
    /** Shows the map with its floors, taking away any message. */
    fun showFloors()
    fun setDirectionsButtonVisible(visible: Boolean)
}
