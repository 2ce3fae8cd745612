package com.allenex.syrefen.favorites

import com.allenex.syrefen.db.sqldelight.FavoriteType
import io.reactivex.Completable

/**
 * Marks sessions and attendees as favourites of the user and keeps them in step with the server.
 */
interface FavoritesInteractor {

    /** Sends and fetches the current event's favourites whenever the user is signed in to it. */
    fun start()

    fun setFavorite(eventId: Long, entityId: Long, isFavorite: Boolean, type: FavoriteType): Completable
}
