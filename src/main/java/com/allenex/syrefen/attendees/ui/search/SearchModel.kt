/*
 * Backs the search presenter, which calls trackSearchOpened on bind, search per distinct query,
 * and trackFavorite after a star is saved.
 */
package com.allenex.syrefen.attendees.ui.search

import com.allenex.syrefen.attendees.data.AttendeeItem
import io.reactivex.Completable
import io.reactivex.Observable

interface SearchModel {

    fun search(query: String): Observable<SearchResult>

    fun setFavorite(item: AttendeeItem, isFavorite: Boolean): Completable

    fun trackFavorite(item: AttendeeItem, isFavorite: Boolean)

    fun trackSearchOpened()
}
