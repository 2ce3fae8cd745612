package com.allenex.syrefen.maps.ui.location

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.syrefen.picasso.ImageDownloader
import com.google.android.gms.maps.model.LatLng
import com.allenex.syrefen.maps.data.IndoorItem
import com.allenex.syrefen.maps.ui.common.MapItem
import com.allenex.syrefen.maps.ui.indoor.IndoorMapSource
import io.reactivex.Observable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * A base model for the location maps.
 */
internal abstract class LocationMapModel : IndoorMapSource, KoinComponent {

    /**
     * A source for downloading map bitmaps from a URL.
     */
    private val downloader by inject<ImageDownloader>()

    /**
     * A default zoom level.
     */
    override val zoom: Int = 3

    /**
     * Fixed at (0, 0) for every location map, and passed as the center when pin items are built.
     */
    private val defaultLocation = LatLng(.0, .0)

    /**
     * A default map center.
     */
    override val center: LatLng
        get() = defaultLocation

    /**
     * Indicates whether the map is available or not. The default value is false.
     */
    override val isAvailable: Boolean
        get() = false

    /**
     * Returns an empty observable.
     */
    override fun observeMaps(): Observable<List<IndoorItem>> {
        // A location shows one fixed map, so there is no list to switch between. This emits a
        // single empty list and completes.
        return Observable.just(emptyList())
    }

    /**
     * Returns an empty observable.
     */
    override fun observePins(): Observable<List<MapItem.MapListItem>> {
        // Models without pins inherit this: one empty list, then completion.
        return Observable.just(emptyList())
    }

    /**
     * The shown map is fixed by the location, so selection requests are ignored.
     */
    override fun selectMap(map: IndoorItem) {
        // Do nothing.
    }

    /**
     * Decoding runs on Dispatchers.Default so that the calling thread is not blocked while the
     * bitmap is downloaded and decoded.
     */
    override suspend fun loadBitmap(url: String, options: BitmapFactory.Options): Bitmap? =
        withContext(Dispatchers.Default) {
            downloader.decodeBitmap(url, options)
        }
}
