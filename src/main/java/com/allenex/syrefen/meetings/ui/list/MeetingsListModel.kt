package com.allenex.syrefen.meetings.ui.list

import com.allenex.syrefen.api.MeetingsApi
import com.allenex.syrefen.api.common.entities.formatDate
import com.allenex.syrefen.api.mobile.entities.operations.MeetingCreateRequest
import com.allenex.syrefen.attendees.data.AttendeesDao
import com.allenex.syrefen.attendees.data.joinNames
import com.allenex.syrefen.auth.data.CredentialsRepository
import com.allenex.syrefen.meetings.data.Meeting
import com.allenex.syrefen.meetings.data.MeetingMapper
import com.allenex.syrefen.meetings.data.MeetingRepository
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * The profile's meetings in the event: read from the meetings database, refreshed from the server,
 * confirmed and cancelled on the server.
 */
internal class MeetingsListModel(private val eventId: Long) : KoinComponent {

    private val api by inject<MeetingsApi>()
    private val meetings by inject<MeetingRepository>()
    private val credentials by inject<CredentialsRepository>()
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

    /** Reads the profile's meetings from the server into the database, as the event update does. */
    fun refresh(): Completable = signedIn().flatMapCompletable { c ->
        api.getMeetings(c.profileId, c.token)
            .map { MeetingMapper.toMeetingsById(it, c.profileId, eventId) }
            .flatMapCompletable { found ->
                meetings.deleteMeetings(found.keys, eventId).andThen(meetings.saveMeetings(found.values))
            }
    }.subscribeOn(Schedulers.io())

    /**
     * Confirms a meeting the attendee asked for: the profile asks back for the same time and
     * place, which the server takes as the answer.
     */
    fun confirm(meetingId: Long): Completable = signedIn().flatMapCompletable { c ->
        api.getMeetings(c.profileId, c.token)
            .flatMapMaybe { list -> Maybe.fromCallable { list.firstOrNull { it.id == meetingId } } }
            .flatMapSingleElement { meeting ->
                api.createMeeting(MeetingCreateRequest(
                    requireNotNull(meeting.userFromId),
                    requireNotNull(meeting.startDate).formatDate(true, false),
                    requireNotNull(meeting.endDate).formatDate(true, false),
                    meeting.location?.id,
                    null
                ))
            }
            .ignoreElement()
    }.andThen(refresh()).subscribeOn(Schedulers.io())

    /** Cancels the meeting, or declines it when the attendee asked for it. */
    fun cancel(meetingId: Long): Completable =
        api.cancelMeeting(meetingId).ignoreElement().andThen(refresh()).subscribeOn(Schedulers.io())

    private fun signedIn(): Maybe<CredentialsRepository.Credentials> =
        credentials.getCurrentCredentials(eventId).filter { it.hasToken }
}
