/*
 * Serves the indoor maps of one event to a map screen, with the selected map held in a replaying
 * relay. observeMaps streams the event's map list and keeps the selection in step with it, and
 * selectMap replaces the selection directly. observeSelectedMap and observePins only emit once the
 * relay holds a map, so observeMaps must be subscribed or selectMap called first.
 */
package com.allenex.syrefen.maps.ui.indoor

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.syrefen.picasso.ImageDownloader
import com.google.android.gms.maps.model.LatLng
import com.jakewharton.rxrelay2.BehaviorRelay
import com.allenex.syrefen.maps.data.IndoorItem
import com.allenex.syrefen.maps.data.InternalMapsRepository
import com.allenex.syrefen.maps.ui.common.MapItemFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.koin.core.KoinComponent
import org.koin.core.inject

internal class IndoorMapModel(private val eventId: Long) : IndoorMapSource, KoinComponent {

    private val maps: InternalMapsRepository by inject()
    private val downloader: ImageDownloader by inject()

    /**
     * Replays the latest selection to each new subscriber and stays empty until a map is accepted.
     */
    private val currentMapRelay = BehaviorRelay.create<IndoorItem>()

    override val zoom: Int = 3
    private val mapOrigin = LatLng(0.0, 0.0)
    override val center: LatLng
        get() = mapOrigin
    override val isAvailable: Boolean
        get() = true

    override suspend fun loadBitmap(url: String, options: BitmapFactory.Options): Bitmap =
        withContext(Dispatchers.IO) { downloader.decodeBitmap(url, options) }

    override fun observeSelectedMap() = maps.indoorMaps(eventId)
        .distinctUntilChanged()
        .filter { it.isNotEmpty() }
        .switchMap { currentMapRelay }

    // Keeps the current selection if it is still among the maps, otherwise selects the first one.
    override fun observeMaps() = maps.indoorMaps(eventId).distinctUntilChanged().doOnNext {
        val currentMap = currentMapRelay.value
        for (map in it) {
            // Accepting the list's instance swaps a stale object for fresh data with the same id;
            // an empty list leaves the selection unchanged.
            if (currentMap?.id == map.id) {
                currentMapRelay.accept(map)
                return@doOnNext
            }
        }

        // For example, if the current id is 5 and the new list has ids 3 and 7, the map with id 3
        // is selected.
        if (it.isNotEmpty()) currentMapRelay.accept(it[0])
    }

    override fun selectMap(map: IndoorItem) {
        currentMapRelay.accept(map)
    }

    /**
     * distinctUntilChanged skips reloading points when an equal map is accepted again, and
     * switchMap drops the previous map's point stream.
     */
    override fun observePins() = currentMapRelay
        .distinctUntilChanged()
        .switchMap { map ->
            maps
                .indoorMapPoints(eventId, map.mapId)
                .map { points -> points.map { p -> MapItemFactory.create(map, p, center) } }
        }

}
