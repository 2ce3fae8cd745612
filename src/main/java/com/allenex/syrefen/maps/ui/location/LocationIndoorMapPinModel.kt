package com.allenex.syrefen.maps.ui.location

import com.jakewharton.rxrelay2.BehaviorRelay
import com.allenex.syrefen.maps.data.IndoorItem
import com.allenex.syrefen.maps.data.InternalMapsRepository
import com.allenex.syrefen.maps.ui.common.MapItemFactory
import org.koin.core.inject

/**
 * A model for showing the indoor map with a pin on a particular location.
 */
internal class LocationIndoorMapPinModel(
    private val eventId: Long,
    private val pinId: Long,
    private val title: String
) : LocationMapModel() {

    private val maps by inject<InternalMapsRepository>()

    // A relay for storing the currently shown map and getting its id.
    private val currentMap = BehaviorRelay.create<IndoorItem>()

    /**
     * Pins wait until observeSelectedMap pushes a map into currentMap. They are queried again only
     * when a different map arrives, using that map's id.
     */
    override fun observePins() = currentMap.distinctUntilChanged()
        .flatMap { map ->
            maps.locationPins(eventId, map.mapId, pinId)
                .map { pin -> listOf(MapItemFactory.create(map, pin, center)) }
        }

    /**
     * This is the only feeder of currentMap, so observePins emits nothing until this stream is
     * subscribed.
     */
    override fun observeSelectedMap() = maps.locationMapItem(eventId, pinId, title)
        .doOnNext(currentMap)
}
