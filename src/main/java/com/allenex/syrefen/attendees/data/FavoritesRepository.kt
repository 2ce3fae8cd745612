/*
 * Reads and sets an attendee's favorite flag by id, and streams an event's attendee fields.
 */
package com.allenex.syrefen.attendees.data

import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable

interface FavoritesRepository {

    fun isFavorite(attendeeId: Long): Maybe<Boolean>

    fun setFavorite(attendeeId: Long, isFavorite: Boolean): Completable

    fun getFields(eventId: Long): Observable<List<AttendeeField>>
}
