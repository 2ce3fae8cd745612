package com.allenex.syrefen.maps.ui.global

import com.allenex.syrefen.maps.data.InternalMapsRepository
import com.allenex.syrefen.maps.ui.common.MapItem
import com.allenex.syrefen.maps.ui.common.MapItemFactory
import com.google.android.gms.maps.model.LatLng
import io.reactivex.Observable
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * The event's global map with all its pins.
 */
open class GlobalMapModel(private val eventId: Long) : MapItem, KoinComponent {

    private val maps by inject<InternalMapsRepository>()

    /**
     * Street level, for a map that shows a single pin.
     */
    override val zoom: Int = 16

    override val center: LatLng = LatLng(0.0, 0.0)

    override val isAvailable: Boolean
        get() = true

    override fun observePins(): Observable<List<MapItem.MapListItem>> =
        maps.globalPins(eventId).map { pins -> pins.map { MapItemFactory.create(it) } }
}
