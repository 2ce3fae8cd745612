package com.allenex.syrefen.attendees.data

import com.allenex.syrefen.meetings.data.MeetingRepository
import io.reactivex.Single

/**
 * The status of the profile's meeting with each attendee, for the colour marks of the lists.
 */
class AttendeesMeetingsInteractor(private val meetings: MeetingRepository) {

    fun getFields(profileId: Long): Single<List<AttendeeField>> =
        meetings.getProfileMeetings(profileId)
            .map { list -> list.map { AttendeeField(it.attendeeId, it.status) } }
}
