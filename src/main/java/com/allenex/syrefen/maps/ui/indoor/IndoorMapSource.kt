package com.allenex.syrefen.maps.ui.indoor

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.google.android.gms.maps.model.LatLng
import com.allenex.syrefen.maps.data.IndoorItem
import com.allenex.syrefen.maps.ui.common.MapItem
import io.reactivex.n_2

interface IndoorMapSource : MapItem {
    fun getCenter(): LatLng
    fun isAvailable(): Boolean
    fun observeMaps(): n_2<List<IndoorItem>>
    fun observeSelectedMap(): n_2<IndoorItem>
    fun selectMap(item: IndoorItem)
    /**
     * The result is nullable, so callers must handle a missing bitmap; sampling carries the decode
     * options.
     */
    suspend fun loadBitmap(url: String, sampling: BitmapFactory.Options): Bitmap?
}
