/*
 * Declares the storage calls for an event's attendees and speakers. They cover index letters and
 * rows, single and bulk lookups, and paged lists narrowed by tokens, role or favorites. They also
 * cover inserting and deleting attendee rows and their text values, and an update date kept per
 * event and locale. Reads return RxJava streams or, in one case, a coroutine Flow, and bulk writes
 * return Completable. The update date is read and written directly, with no stream.
 */
package com.allenex.syrefen.attendees.data

import androidx.paging.PagedList

import com.allenex.syrefen.db.sqldelight.AttendeeHeaderRow
import com.allenex.syrefen.db.sqldelight.AttendeeTextValue

import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single

import kotlinx.coroutines.flow.Flow

import java.util.Date

interface AttendeesDao {

    /**
     * Attendees and speakers each have a letters call and a rows call, all keyed only by event id
     * and returning String arrays.
     */
    fun getAttendeesIndexLetters(eventId: Long): Observable<Array<String>>

    fun getAttendeesIndexRows(eventId: Long): Observable<Array<String>>

    fun getSpeakersIndexLetters(eventId: Long): Observable<Array<String>>

    fun getSpeakersIndexRows(eventId: Long): Observable<Array<String>>

    /**
     * Needs no event id; the Maybe lets the lookup finish without a value.
     */
    fun getAttendee(attendeeId: Long): Maybe<Attendee2>

    /**
     * Unlike the reactive members, this returns a plain Date, so its work is done before it
     * returns; setUpdateDate writes the same event and locale key.
     */
    fun getUpdateDate(eventId: Long, locale: String): Date

    fun setUpdateDate(eventId: Long, locale: String, date: Date)

    fun getAttendeesByIds(eventId: Long, attendeeIds: List<Long>): Observable<List<Attendee2>>

    /**
     * Returns an Observable, not a Maybe like the other single-attendee lookups, so callers
     * subscribe for emissions rather than one optional result.
     */
    fun findFirstAttendee(eventId: Long, attendeeId: Long): Observable<Attendee2>

    fun findAttendee(attendeeId: Long, locale: String): Maybe<Attendee2>

    fun findAttendeeInMeeting(eventId: Long, attendeeId: Long): Maybe<Attendee2>

    /**
     * Deletes the text values of every id in attendeeIds in the given locale.
     */
    fun deleteFieldValues(attendeeIds: List<Long>, locale: String): Completable

    /**
     * Takes the generated sqldelight Attendee2 row type, written in full because the unqualified
     * Attendee2 in this package is the one that getAttendee returns.
     */
    fun insertAttendees(values: List<com.allenex.syrefen.db.sqldelight.Attendee2>): Completable

    fun insertFieldValues(values: List<AttendeeTextValue>): Completable

    fun getAttendeeFields(eventId: Long, attendeeId: Long): Single<List<AttendeeTextField>>

    fun getAttendeeRow(eventId: Long, attendeeId: Long): Observable<AttendeeHeaderRow>

    /**
     * tokens is any Collection, so a set or a list can be passed.
     */
    fun getAttendeeIds(eventId: Long, tokens: Collection<String>): Observable<List<Long>>

    /**
     * Each paging call returns an Observable of PagedList and takes the device id and a list of
     * AttendeeField meeting statuses; the calls with tokens narrow the list by them.
     */
    fun pageSpeakersMatching(
        eventId: Long,
        tokens: Collection<String>,
        deviceId: String,
        attendeeMeetingStatuses: List<AttendeeField>
    ): Observable<PagedList<AttendeeItem>>

    fun pageAttendeesFiltered(
        eventId: Long,
        tokens: Collection<String>,
        deviceId: String,
        attendeeMeetingStatuses: List<AttendeeField>
    ): Observable<PagedList<AttendeeItem>>

    fun pageAllAttendees(
        eventId: Long,
        deviceId: String,
        attendeeMeetingStatuses: List<AttendeeField>
    ): Observable<PagedList<AttendeeItem>>

    /**
     * The fourth argument is the profile's own attendee id, which is left out of the results.
     */
    fun pageAttendeesByRole(
        eventId: Long,
        tokens: Collection<String>,
        deviceId: String,
        profileAttendeeId: Long,
        attendeeMeetingStatuses: List<AttendeeField>
    ): Observable<PagedList<AttendeeItem>>

    fun pageFavoriteAttendees(
        eventId: Long,
        deviceId: String,
        attendeeMeetingStatuses: List<AttendeeField>
    ): Observable<PagedList<AttendeeItem>>

    fun pageAllSpeakers(
        eventId: Long,
        deviceId: String,
        attendeeMeetingStatuses: List<AttendeeField>
    ): Observable<PagedList<AttendeeItem>>

    fun pageFavoriteSpeakers(
        eventId: Long,
        deviceId: String,
        attendeeMeetingStatuses: List<AttendeeField>
    ): Observable<PagedList<AttendeeItem>>

    /**
     * Deletes by uuid strings rather than the numeric attendee ids used by the other members.
     */
    fun deleteAttendees(uuids: List<String>): Completable

    /**
     * The only member returning a coroutine Flow, so it suits suspend-based callers rather than
     * RxJava chains.
     */
    fun observeAttendee(eventId: Long, attendeeId: Long, deviceId: String): Flow<AttendeeDetails>
}
