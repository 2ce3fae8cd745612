package com.allenex.syrefen.services.favorites

import com.allenex.syrefen.analytics.Analytics
import com.allenex.syrefen.db.sqldelight.FavoriteType
import com.allenex.syrefen.favorites.FavoritesInteractor
import com.allenex.syrefen.favorites.data.FavoritesData
import com.allenex.syrefen.schedule.data.SessionsRepository
import io.reactivex.Completable
import io.reactivex.Observable

/**
 * One session as this device's favourite: whether it is, and marking or unmarking it through the
 * favourites interactor (which sends it to the server), logged under the session's title and the
 * screen it was done from.
 */
class FavoriteEntityInteractorSession(
    private val eventId: Long,
    private val favorites: FavoritesData,
    private val interactor: FavoritesInteractor,
    private val sessions: SessionsRepository,
    private val analytics: Analytics,
    private val source: Source,
    private val deviceId: String,
    private val entityId: Long
) {

    enum class Source(val label: String) {
        SESSION("fromSession")
    }

    fun observeFavorite(): Observable<Boolean> =
        favorites.observeFavorite(eventId, deviceId, entityId, FavoriteType.SESSION)

    fun setFavorite(isFavorite: Boolean): Completable =
        interactor.setFavorite(eventId, entityId, isFavorite, FavoriteType.SESSION)
            .andThen(sessions.getSession(entityId, eventId).firstElement())
            .doOnSuccess {
                if (isFavorite) analytics.logFavorite(it.title, source.label)
                else analytics.logRemoveFavorite(it.title, source.label)
            }
            .ignoreElement()
}
