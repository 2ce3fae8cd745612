/*
 * Room data access for the meeting table, with reads exposed as RxJava or Flow streams and writes
 * as Completables. replaceMeeting is the one compound write: it wraps a transactional method that
 * deletes an attendee's other meetings in the event and then upserts the kept one. Count queries
 * compare status to 0, the ordinal of NEED_CONFIRMATION.
 */
package com.allenex.syrefen.meetings.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import kotlinx.coroutines.flow.Flow

@Dao
abstract class MeetingDao {

    fun replaceMeeting(
        eventId: Long,
        attendeeId: Long,
        keepMeetingId: Long,
        meeting: Meeting
    ): Completable {
        // The delete and insert run only when the Completable is subscribed, on the thread of
        // whoever subscribes.
        return Completable.fromAction {
            replaceMeetingSync(eventId, attendeeId, keepMeetingId, meeting)
        }
    }

    /**
     * Room runs this open method in one transaction, so a failing insert rolls back the delete.
     */
    @Transaction
    protected open fun replaceMeetingSync(
        eventId: Long,
        attendeeId: Long,
        keepMeetingId: Long,
        meeting: Meeting
    ) {
        deleteOtherMeetings(eventId, attendeeId, keepMeetingId)
        insertMeetingSync(meeting)
    }

    /**
     * REPLACE overwrites any existing row with the same primary key id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertMeeting(meeting: Meeting): Completable

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertMeetings(meetings: Collection<Meeting>): Completable

    /**
     * Deletion is scoped to the event: listed ids whose rows belong to another event are left in
     * place.
     */
    @Query("delete from meeting where eventId = :eventId and id in (:ids)")
    abstract fun deleteMeetings(ids: Collection<Long>, eventId: Long): Completable

    @Query(
        """select * from meeting 
            where id = :id
        """
    )
    abstract fun getMeeting(id: Long): Maybe<Meeting>

    @Query(
        """select * from meeting 
            where eventId = :eventId and profileId = :profileId 
            order by creationDate desc
        """
    )
    abstract fun getMeetingsForProfile(eventId: Long, profileId: Long): Observable<List<Meeting>>

    /**
     * Rows with attendeeId 0 are removed too; for example, attendee 5 keeping meeting 9 drops
     * every row in the event for attendee 5 or 0 whose id is not 9.
     */
    @Query("""delete from meeting 
        where eventId = :eventId and attendeeId in (:attendeeId, 0) and id <> :keepMeetingId
    """)
    protected abstract fun deleteOtherMeetings(
        eventId: Long,
        attendeeId: Long,
        keepMeetingId: Long
    )

    @Query("select count(*) from meeting where profileId = :profileId and status = 0")
    abstract fun countProfileMeetings(profileId: Long): Observable<Int>

    @Query("select count(*) from meeting where profileId = :profileId and attendeeId = :attendeeId and status = 0")
    abstract fun observeProfileMeetingCount(profileId: Long, attendeeId: Long): Flow<Int>

    @Query("select * from meeting where profileId = :profileId")
    abstract fun getProfileMeetings(profileId: Long): Single<List<Meeting>>

    @Query(
        """select * from meeting 
        where eventId = :eventId
            order by creationDate desc
        """
    )
    abstract fun getMeetingsForEvent(eventId: Long): Observable<List<Meeting>>

    @Query(
        """select * from meeting 
        where eventId = :eventId and attendeeId = :attendeeId 
        order by creationDate desc
    """
    )
    abstract fun getMeetingsForAttendee(eventId: Long, attendeeId: Long): Single<List<Meeting>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    protected abstract fun insertMeetingSync(meeting: Meeting)

    // status is stored as its ordinal; 0 is NEED_CONFIRMATION
    @Query("""select count(*) from meeting 
        where eventId = :eventId and status = 0
    """)
    abstract fun countMeetings(eventId: Long): Observable<Int>

    @Query("""select count(*) from meeting 
        where eventId = :eventId and attendeeId = :attendeeId and status = 0
    """)
    abstract fun observeMeetingCount(eventId: Long, attendeeId: Long): Flow<Int>
}
