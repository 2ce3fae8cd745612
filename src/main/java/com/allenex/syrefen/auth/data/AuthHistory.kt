package com.allenex.syrefen.auth.data

import io.reactivex.Completable
import io.reactivex.Maybe

/**
 * Keeps the logins made in events: which attendee signed in to which event, and when.
 */
interface AuthHistory {

    fun setFirstLoginTime(eventId: Long, profileId: Long): Completable

    fun clear(eventId: Long): Completable

    /**
     * The attendee of the latest login still kept, or -1L when there is none.
     */
    fun lastAttendeeId(): Maybe<Long>
}
