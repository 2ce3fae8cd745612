package com.allenex.syrefen.api

import com.allenex.syrefen.api.content.entities.GlobalMap
import com.allenex.syrefen.api.content.entities.IndoorMap
import com.allenex.syrefen.api.content.entities.IndoorMapInfo
import io.reactivex.Single

/**
 * The event's map files; each call takes the content path of the event.
 */
interface IndoorMapsApi {

    fun getIndoorMaps(contentPath: String): Single<List<IndoorMap>>

    fun mapInfo(contentPath: String): Single<List<IndoorMapInfo>>

    fun globalMap(contentPath: String): Single<GlobalMap>
}
