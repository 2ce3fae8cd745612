package com.allenex.syrefen.meetings.ui.list

import com.allenex.syrefen.attendees.data.AttendeesDao
import com.allenex.syrefen.attendees.data.joinNames
import com.allenex.syrefen.auth.data.CredentialsRepository
import com.allenex.syrefen.meetings.data.Meeting
import com.allenex.syrefen.meetings.data.MeetingRepository
import com.allenex.syrefen.meetings.data.ProfileMeetingsInteractor
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * The profile's meetings in the event: read from the meetings database, refreshed from the server,
 * confirmed and cancelled on the server.
 */
internal class MeetingsListModel(private val eventId: Long) : KoinComponent {

    private val meetings by inject<MeetingRepository>()
    private val credentials by inject<CredentialsRepository>()
    private val profileMeetings = ProfileMeetingsInteractor(eventId)
    private val attendees by inject<AttendeesDao>()

    /** A meeting with the name of the attendee on the other side. */
    data class Item(val meeting: Meeting, val name: String)

    /** Whether somebody is signed in, and the signed-in profile's meetings, newest first. */
    data class State(val signedIn: Boolean, val items: List<Item>)

    fun state(): Observable<State> =
        credentials.observeCredentials(eventId)
            .switchMap { c ->
                if (c.isTokenEmpty) {
                    return@switchMap Observable.just(State(false, emptyList()))
                }
                meetings.getMeetings(eventId)
                    .map { list -> list.filter { it.profileId == c.profileId } }
                    .switchMap { list ->
                        attendees.getAttendeesByIds(eventId, list.map { it.attendeeId }.distinct())
                            .map { found ->
                                State(true, list.map { meeting ->
                                    val attendee = found.firstOrNull { it.attendeeId == meeting.attendeeId }
                                    Item(meeting, joinNames(attendee?.firstName, attendee?.lastName))
                                })
                            }
                    }
            }
            .subscribeOn(Schedulers.io())

    fun refresh(): Completable = profileMeetings.refresh()

    fun confirm(meetingId: Long): Completable = profileMeetings.confirm(meetingId).andThen(refresh())

    /** Cancels the meeting, or declines it when the attendee asked for it. */
    fun cancel(meetingId: Long): Completable = profileMeetings.cancel(meetingId)
}
