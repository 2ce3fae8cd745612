package com.allenex.syrefen.maps.ui.location

import com.jakewharton.rxrelay2.BehaviorRelay
import com.allenex.syrefen.maps.data.IndoorItem
import com.allenex.syrefen.maps.data.InternalMapsRepository
import org.koin.core.inject

/**
 * A model for showing the indoor map with a map image.
 */
internal class LocationIndoorMapImageModel(
    private val eventId: Long,
    private val mapId: Long,
    private val title: String
) : LocationMapModel() {

    private val maps by inject<InternalMapsRepository>()

    // A relay for storing the currently shown map.
    private val currentMap = BehaviorRelay.create<IndoorItem>()

    /**
     * The shown map is found from the location's map id and title. It is not chosen by the user,
     * since selectMap in the base class ignores calls.
     */
    override fun observeSelectedMap() = maps.locationMapBounds(eventId, mapId, title)
        .doOnNext(currentMap)
}
