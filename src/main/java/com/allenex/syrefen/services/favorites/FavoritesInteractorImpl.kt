/*
 * Saves each favourite change locally first and sends it to the server only when the event's
 * credentials carry a token. start() syncs whenever the current event gets tokened credentials,
 * and setFavorite() syncs right after the write. Without a token, the write completes without
 * sending. Both paths go through sync().
 */
package com.allenex.syrefen.services.favorites

import com.allenex.syrefen.auth.data.CredentialsRepository
import com.allenex.syrefen.db.sqldelight.FavoriteType
import com.allenex.syrefen.favorites.FavoritesInteractor
import com.allenex.syrefen.favorites.data.FavoritesData
import com.allenex.syrefen.logging.Logger
import com.allenex.syrefen.services.app.CurrentEventStore
import com.syrefen.device.DeviceIdProvider
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.rx2.asObservable

/**
 * Favourites are stored at once and sent to the server when the user is signed in to the event;
 * a failed send is retried with the next change or sign-in.
 */
class FavoritesInteractorImpl(
    private val deviceId: DeviceIdProvider,
    private val favorites: FavoritesData,
    private val currentEvent: CurrentEventStore,
    private val credentials: CredentialsRepository
) : FavoritesInteractor {

    override fun start() {
        // switchMap drops the old event's credential stream when the event changes, and
        // switchMapCompletable cancels a sync still running for an older emission.
        currentEvent.observeCurrent()
            .asObservable()
            .switchMap { eventId -> credentials.observeCredentials(eventId).filter { it.hasToken }.map { eventId } }
            .switchMapCompletable { sync(it) }
            .subscribeOn(Schedulers.io())
            .subscribe()
    }

    override fun setFavorite(eventId: Long, entityId: Long, isFavorite: Boolean, type: FavoriteType): Completable =
        favorites.setFavorite(eventId, deviceId.id, entityId, type, isFavorite)
            .andThen(
                credentials.getCurrentCredentials(eventId)
                    .filter { it.hasToken }
                    .flatMapCompletable { sync(eventId) }
            )
            .subscribeOn(Schedulers.io())

    /**
     * onErrorComplete turns a failed send into completion, so one error never ends the start()
     * stream or fails setFavorite().
     */
    private fun sync(eventId: Long): Completable =
        favorites.sync(eventId, deviceId.id)
            .doOnError { Logger.error("Favorites", "Unable to send favorites", it) }
            .onErrorComplete()
}
