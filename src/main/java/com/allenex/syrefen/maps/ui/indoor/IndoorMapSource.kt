/*
 * Supplies indoor map data: Rx streams of the available maps and of the current selection, a way
 * to change the selection, and suspending bitmap loading with decode options.
 */
package com.allenex.syrefen.maps.ui.indoor

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.allenex.syrefen.maps.data.IndoorItem
import com.allenex.syrefen.maps.ui.common.MapItem
import io.reactivex.Observable

interface IndoorMapSource : MapItem {
    fun observeMaps(): Observable<List<IndoorItem>>
    fun observeSelectedMap(): Observable<IndoorItem>
    fun selectMap(item: IndoorItem)
    suspend fun loadBitmap(url: String, sampling: BitmapFactory.Options): Bitmap?
}
