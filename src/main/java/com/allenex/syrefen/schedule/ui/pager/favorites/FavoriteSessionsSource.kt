package com.allenex.syrefen.schedule.ui.pager.favorites

import com.allenex.syrefen.api.common.entities.Theme
import com.allenex.syrefen.schedule.ui.common.data.SessionItem
import io.reactivex.Completable
import io.reactivex.Observable

/**
 * The favorites page's data: the favorited sessions and the event's theme.
 */
interface FavoriteSessionsSource {
    fun theme(): Observable<Theme>

    fun favoriteSessions(): Observable<FavoriteSessionsData>

    fun setFavorite(session: SessionItem.Session, favorite: Boolean): Completable
}

data class FavoriteSessionsData(val items: List<SessionItem>)
