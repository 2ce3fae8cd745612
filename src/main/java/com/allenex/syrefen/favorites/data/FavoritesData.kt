package com.allenex.syrefen.favorites.data

import com.allenex.syrefen.api.FavoritesApi
import com.allenex.syrefen.api.common.entities.parseDate
import com.allenex.syrefen.api.mobile.entities.operations.Favorite as FavoriteItem
import com.allenex.syrefen.api.mobile.entities.operations.FavoritesRequest
import com.allenex.syrefen.db.sqldelight.CoreDatabase
import com.allenex.syrefen.db.sqldelight.FavoriteType
import com.squareup.sqldelight.runtime.rx.asObservable
import com.squareup.sqldelight.runtime.rx.mapToOne
import io.reactivex.Completable
import io.reactivex.Observable

/**
 * The favourites of this device, kept in the core database and sent to the server: a favourite
 * added here has no server id until it is sent; one removed after it was sent stays, marked
 * deleted, until the server has it.
 */
class FavoritesData(
    private val database: CoreDatabase,
    private val api: FavoritesApi
) {

    private val queries get() = database.favoriteQueries()

    fun observeFavorite(eventId: Long, deviceId: String, entityId: Long, type: FavoriteType): Observable<Boolean> =
        queries.favoriteExists(eventId, false, deviceId, entityId, type)
            .asObservable()
            .mapToOne()

    fun setFavorite(eventId: Long, deviceId: String, entityId: Long, type: FavoriteType, isFavorite: Boolean): Completable =
        Completable.fromAction {
            queries.transaction {
                val rows = queries.favorites(eventId, deviceId, entityId, type).executeAsList()
                when {
                    isFavorite && rows.isEmpty() ->
                        queries.insert(eventId, deviceId, null, entityId, type, false, null)
                    isFavorite ->
                        rows.filter { it.isDeleted }.forEach { queries.setDeleted(false, it.id) }
                    // Never sent: the server does not know it, so the row just goes.
                    rows.all { it.serverId == null } ->
                        queries.deleteNotSynced(eventId, entityId, type)
                    else ->
                        rows.forEach { queries.setDeleted(true, it.id) }
                }
            }
        }

    /**
     * Sends the favourites added and removed on this device, then stores the server's list: the
     * sent ones get their server ids, those deleted on the server go, those added elsewhere are
     * added.
     */
    fun sync(eventId: Long, deviceId: String): Completable =
        Completable.defer {
            val created = queries.created(eventId, deviceId) { id, _, type, _, entityId, _, _, _ -> Triple(id, type, entityId) }.executeAsList()
            val deleted = queries.deleted(eventId, deviceId) { _, serverId, type, _, entityId, _, _, _ -> Triple(serverId, type, entityId) }.executeAsList()
            val request = FavoritesRequest(
                created.map { (_, type, entityId) -> FavoriteItem(type = type.serverName(), entityId = entityId) } +
                    deleted.map { (serverId, type, entityId) -> FavoriteItem(serverId, type.serverName(), entityId, true) }
            )
            api.postFavorites(request)
                .doOnSuccess { response ->
                    queries.transaction {
                        response.favorites.orEmpty().forEach { item ->
                            val type = FavoriteType.values().firstOrNull { it.serverName() == item.type } ?: return@forEach
                            val updateTime = item.updateTime?.let(::parseDate)
                            val rows = queries.favorites(eventId, deviceId, item.entityId, type).executeAsList()
                            when {
                                item.isDeleted -> rows.forEach { queries.delete(it.id) }
                                rows.isEmpty() -> queries.insert(eventId, deviceId, item.id, item.entityId, type, false, updateTime)
                                else -> rows.forEach { queries.updateCreated(item.id, updateTime, it.id) }
                            }
                        }
                    }
                }
                .ignoreElement()
        }

    private fun FavoriteType.serverName() = name.lowercase()
}
