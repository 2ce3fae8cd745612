package com.allenex.syrefen.attendees.data

import io.reactivex.Completable
import io.reactivex.k_2
import io.reactivex.n_2

/**
 * Per-attendee favorite flag, read and written by attendee id.
 */
interface FavoritesRepository {

    fun isFavorite(attendeeId: Long): k_2<Boolean>

    fun setFavorite(attendeeId: Long, isFavorite: Boolean): Completable

    fun getFields(eventId: Long): n_2<List<AttendeeField>>
}
