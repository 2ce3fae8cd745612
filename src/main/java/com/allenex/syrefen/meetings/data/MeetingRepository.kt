package com.allenex.syrefen.meetings.data

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import kotlinx.coroutines.flow.Flow

/**
 * The meetings of the event's profile, kept in the meetings database.
 */
class MeetingRepository(private val dao: MeetingDao) {

    fun saveMeetings(meetings: Collection<Meeting>): Completable = dao.insertMeetings(meetings)

    fun deleteMeetings(ids: Collection<Long>, eventId: Long): Completable = dao.deleteMeetings(ids, eventId)

    /**
     * Keeps one meeting with the attendee: the others are deleted and this one stored.
     */
    fun saveMeeting(eventId: Long, attendeeId: Long, keepMeetingId: Long, meeting: Meeting): Completable =
        dao.replaceMeeting(eventId, attendeeId, keepMeetingId, meeting)

    fun getProfileMeetings(profileId: Long): Single<List<Meeting>> = dao.getProfileMeetings(profileId)

    fun getMeetings(eventId: Long): Observable<List<Meeting>> = dao.getMeetingsForEvent(eventId)

    /**
     * The meetings waiting for the profile's confirmation (the callers pass the profile's id).
     */
    fun getMeetingCount(profileId: Long): Observable<Int> = dao.countProfileMeetings(profileId)

    fun observeMeetingCount(profileId: Long, attendeeId: Long): Flow<Int> = dao.observeProfileMeetingCount(profileId, attendeeId)
}
