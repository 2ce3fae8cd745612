/*
 * Stores a profile key and a time key for each event, and keeps a string set of event ids that
 * lastAttendeeId scans. Every read and write runs inside a Completable or Maybe, so nothing
 * happens until subscribed.
 */
package com.allenex.syrefen.auth.data

import com.allenex.syrefen.services.app.AppPreferences
import io.reactivex.Completable
import io.reactivex.Maybe

/**
 * Keeps, for each event signed in to, the attendee and the time of the login in the app
 * preferences.
 */
class PrefsAuthHistory(private val preferences: AppPreferences) : AuthHistory {

    /**
     * A repeated call overwrites both values, so the time kept is that of the latest call.
     */
    override fun setFirstLoginTime(eventId: Long, profileId: Long): Completable = Completable.fromAction {
        preferences.putLong(profileKey(eventId), profileId)
        preferences.putLong(timeKey(eventId), System.currentTimeMillis())
        // Adding to a set means a repeated event id is stored once.
        preferences.putStringSet(EVENTS_KEY, preferences.getStringSet(EVENTS_KEY) + eventId.toString())
    }

    /**
     * Removes the event's keys and its id, so lastAttendeeId skips it from then on.
     */
    override fun clear(eventId: Long): Completable = Completable.fromAction {
        preferences.remove(profileKey(eventId))
        preferences.remove(timeKey(eventId))
        preferences.putStringSet(EVENTS_KEY, preferences.getStringSet(EVENTS_KEY) - eventId.toString())
    }

    /**
     * Empty when no event holds a login.
     */
    override fun lastAttendeeId(): Maybe<Long> = Maybe.fromCallable {
        // The event with the largest stored time wins, and a missing time counts as 0. With event
        // 7 at 1000 and event 9 at 2000, the profile of event 9 is returned. An empty set gives
        // null, so the Maybe completes empty.
        preferences.getStringSet(EVENTS_KEY)
            .map { it.toLong() }
            .maxByOrNull { preferences.getLong(timeKey(it), 0L) }
            ?.let { preferences.getLong(profileKey(it), -1L) }
    }

    companion object {

        private const val EVENTS_KEY = "auth.history.events"

        private fun profileKey(eventId: Long) = "auth.history.event-$eventId.profile"

        private fun timeKey(eventId: Long) = "auth.history.event-$eventId.time"
    }
}
