/*
 * Defines the per-event contract for two kinds of auth data: a search token, and attendee
 * credentials pairing a profile id with a token. Lookups return Maybe so an absent value completes
 * empty, and writes and clears return Completable.
 */
package com.allenex.syrefen.auth.data

import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single

interface CredentialsRepository {

    fun hasCredentials(eventId: Long): Single<Boolean>

    fun fetchSearchCredentials(eventId: Long): Maybe<SearchCredentials>
    fun clearSearchCredentials(eventId: Long): Completable

    fun observeCredentials(eventId: Long): Observable<Credentials>
    fun getCurrentCredentials(eventId: Long): Maybe<Credentials>

    fun fetchAttendeeCredentials(eventId: Long, profileId: Long): Maybe<Credentials>

    fun saveCredentials(eventId: Long, credentials: Credentials): Completable
    fun saveSearchCredentials(eventId: Long, credentials: SearchCredentials): Completable

    fun clearCredentials(eventId: Long): Completable

    data class SearchCredentials(val token: String)
    /**
     * The two flags are complements; clearing credentials elsewhere yields a token of "", so
     * isTokenEmpty is true after a clear.
     */
    data class Credentials(val profileId: Long, val token: String) {
        val hasToken: Boolean get() = token.isNotEmpty()
        val isTokenEmpty: Boolean get() = token.isEmpty()
    }
}
