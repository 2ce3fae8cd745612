package com.allenex.syrefen.maps.ui.location

import com.allenex.syrefen.maps.data.GlobalPin
import com.allenex.syrefen.maps.data.InternalMapsRepository
import com.allenex.syrefen.maps.ui.common.MapItem
import com.allenex.syrefen.maps.ui.common.MapItemFactory
import com.allenex.syrefen.maps.ui.global.GlobalMapModel
import io.reactivex.functions.Function
import org.koin.core.inject

/**
 * A model for showing a global map with a pin on a particular location.
 *
 * @property pinId Id of the location's global map pin.
 */
internal class LocationGlobalMapModel(
    private val eventId: Long,
    private val pinId: Long
) : GlobalMapModel(eventId) {

    private val maps by inject<InternalMapsRepository>()

    /**
     * A location map shows exactly one pin. distinctUntilChanged drops a re-emitted list equal to
     * the previous one, so the map is not redrawn for it.
     */
    override fun observePins() = maps.globalPin(eventId, pinId)
        .map(PinListMapper)
        .distinctUntilChanged()

    /**
     * Holds no state, so one shared instance serves every model.
     */
    private object PinListMapper : Function<GlobalPin, List<MapItem.MapListItem>> {

        override fun apply(pin: GlobalPin) = listOf(MapItemFactory.create(pin))
    }
}
