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

/**
 * Most reads return RxJava-style streams or a Flow; the two Date accessors are plain blocking
 * calls.
 */
interface AttendeesDao {

    fun getAttendeesIndexLetters(eventId: Long): Observable<Array<String>>

    fun getAttendeesIndexRows(eventId: Long): Observable<Array<String>>

    fun getSpeakersIndexLetters(eventId: Long): Observable<Array<String>>

    fun getSpeakersIndexRows(eventId: Long): Observable<Array<String>>

    fun getAttendee(rowId: Long): Maybe<Attendee2>

    /**
     * Synchronous: returns the Date directly instead of a stream, so it runs on the calling
     * thread.
     */
    fun getUpdateDate(eventId: Long, locale: String): Date

    fun setUpdateDate(eventId: Long, locale: String, date: Date)

    fun getAttendeesByIds(eventId: Long, attendeeIds: List<Long>): Observable<List<Attendee2>>

    fun findFirstAttendee(eventId: Long, fieldId: Long): Observable<Attendee2>

    fun findAttendee(eventId: Long, tagId: String): Maybe<Attendee2>

    fun findAttendeeInMeeting(eventId: Long, fieldId: Long): Maybe<Attendee2>

    /**
     * Deletes the text values of every id in attendeeIds in the given locale.
     */
    fun deleteFieldValues(attendeeIds: List<Long>, locale: String): Completable

    fun insertAttendees(values: List<com.allenex.syrefen.db.sqldelight.Attendee2>): Completable

    fun insertFieldValues(values: List<AttendeeTextValue>): Completable

    fun getAttendeeFields(attendeeId: Long, userId: Long): Single<List<AttendeeTextField>>

    fun getAttendeeRow(fieldId: Long, userId: Long): Observable<AttendeeHeaderRow>

    fun getAttendeeIds(eventId: Long, exclude: Collection<String>): Observable<List<Long>>

    fun pageSpeakersMatching(
        eventId: Long,
        roles: Collection<String>,
        meetingRoles: String,
        filtered: List<AttendeeField>
    ): Observable<PagedList<AttendeeItem>>

    fun pageAttendeesFiltered(
        eventId: Long,
        roles: Collection<String>,
        query: String,
        filtered: List<AttendeeField>
    ): Observable<PagedList<AttendeeItem>>

    fun pageAllAttendees(
        eventId: Long,
        meetingRoles: String,
        filteredIds: List<AttendeeField>
    ): Observable<PagedList<AttendeeItem>>

    /**
     * Pass arguments by position and type: the fourth is a Long and the fifth is the AttendeeField
     * list.
     */
    fun pageAttendeesByRole(
        eventId: Long,
        roles: Collection<String>,
        search: String,
        filtered: Long,
        userId: List<AttendeeField>
    ): Observable<PagedList<AttendeeItem>>

    fun pageFavoriteAttendees(
        eventId: Long,
        userId: String,
        filtered: List<AttendeeField>
    ): Observable<PagedList<AttendeeItem>>

    fun pageAllSpeakers(
        eventId: Long,
        search: String,
        filteredIds: List<AttendeeField>
    ): Observable<PagedList<AttendeeItem>>

    fun pageFavoriteSpeakers(
        eventId: Long,
        userId: String,
        filtered: List<AttendeeField>
    ): Observable<PagedList<AttendeeItem>>

    /**
     * Deletes by string uuid, not by the Long ids used by the other methods.
     */
    fun deleteAttendees(uuids: List<String>): Completable

    /**
     * Returns a coroutine Flow, unlike the Rx return types of the other queries.
     */
    fun observeAttendee(userId: Long, eventId: Long, query: String): Flow<AttendeeDetails>
}
