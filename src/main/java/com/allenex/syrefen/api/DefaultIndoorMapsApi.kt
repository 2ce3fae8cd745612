/*
 * Implements IndoorMapsApi on top of the content file API. The indoor map and map info calls take
 * the maps list out of the wrapper object of their file, and the global map is returned as read.
 */
package com.allenex.syrefen.api

import com.allenex.syrefen.api.content.entities.GlobalMap
import com.allenex.syrefen.api.content.entities.IndoorMap
import com.allenex.syrefen.api.content.entities.IndoorMapInfo
import com.allenex.syrefen.api.contentfiles.ContentFileApi
import io.reactivex.Single

/**
 * Map files from the content file API; a file without maps gives an empty list.
 */
class DefaultIndoorMapsApi(private val contentApi: ContentFileApi) : IndoorMapsApi {

    override fun getIndoorMaps(contentPath: String): Single<List<IndoorMap>> =
        contentApi.fetchIndoorMaps(contentPath).map { it.maps }

    /**
     * Reads the collection file, not the maps file that getIndoorMaps reads.
     */
    override fun mapInfo(contentPath: String): Single<List<IndoorMapInfo>> =
        contentApi.fetchIndoorMapCollection(contentPath).map { it.maps }

    override fun globalMap(contentPath: String): Single<GlobalMap> =
        contentApi.fetchGlobalMap(contentPath)
}
