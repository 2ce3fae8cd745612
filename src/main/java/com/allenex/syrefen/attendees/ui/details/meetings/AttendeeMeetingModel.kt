package com.allenex.syrefen.attendees.ui.details.meetings

import android.content.Context
import android.text.format.DateFormat
import com.allenex.syrefen.api.MeetingsApi
import com.allenex.syrefen.api.common.entities.formatDate
import com.allenex.syrefen.api.mobile.entities.operations.MeetingCreateRequest
import com.allenex.syrefen.api.mobile.entities.operations.MeetingCreateResponse
import com.allenex.syrefen.auth.data.CredentialsRepository
import com.allenex.syrefen.meetings.data.Meeting
import com.allenex.syrefen.meetings.data.MeetingMapper
import com.allenex.syrefen.meetings.data.MeetingRepository
import com.allenex.syrefen.meetings.data.ProfileMeetingsInteractor
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import org.koin.core.KoinComponent
import org.koin.core.inject
import java.util.Date

/**
 * The signed-in profile's meetings with one attendee: read from the meetings database, asked for,
 * confirmed and cancelled on the server, the answers stored back.
 */
class AttendeeMeetingModel(
    private val context: Context,
    private val eventId: Long,
    private val attendeeId: Long
) : KoinComponent {

    private val api by inject<MeetingsApi>()
    private val meetings by inject<MeetingRepository>()
    private val credentials by inject<CredentialsRepository>()
    private val profileMeetings = ProfileMeetingsInteractor(eventId)

    /** The meetings with the attendee, newest first; none while nobody is signed in. */
    fun getMeetings(): Observable<List<AttendeeMeetingItem>> =
        credentials.observeCredentials(eventId)
            .switchMap { c ->
                if (c.isTokenEmpty) {
                    Observable.just(emptyList())
                } else {
                    meetings.getMeetings(eventId).map { list ->
                        list.filter { it.profileId == c.profileId && it.attendeeId == attendeeId }
                            .map { AttendeeMeetingItem(it, describe(it)) }
                    }
                }
            }
            .subscribeOn(Schedulers.io())

    fun isSignedIn(): Single<Boolean> = profileMeetings.signedIn().map { true }.toSingle(false)

    fun refresh(): Completable = profileMeetings.refresh()

    /**
     * Asks the attendee for a meeting at the first time both are free, at the place the server
     * suggests (getMeetingDate is the server's suggestTime: from, to, place).
     */
    fun requestMeeting(): Completable = profileMeetings.signedIn().flatMapCompletable { c ->
        api.getMeetingDate(c.profileId, attendeeId, null)
            .flatMap { date -> create(requireNotNull(date.startDate), requireNotNull(date.endDate), date.placeId) }
            .flatMapCompletable { store(c, it) }
    }.subscribeOn(Schedulers.io())

    /** Confirms the meeting the attendee asked for; the answer becomes the meeting kept with the attendee. */
    fun confirmMeeting(meeting: Meeting): Completable = profileMeetings.confirm(meeting.id, ::store)

    /** Cancels the meeting, or declines it when the attendee asked for it. */
    fun cancelMeeting(meeting: Meeting): Completable = profileMeetings.cancel(meeting.id)

    private fun create(start: Date, end: Date, placeId: Long?): Single<MeetingCreateResponse> =
        api.createMeeting(MeetingCreateRequest(attendeeId, start.formatDate(true, false), end.formatDate(true, false), placeId, null))

    /** The meeting the server answered with becomes the one kept with the attendee. */
    private fun store(c: CredentialsRepository.Credentials, response: MeetingCreateResponse): Completable =
        MeetingMapper.toMeetingsById(listOfNotNull(response.meeting), c.profileId, eventId).values.firstOrNull()
            ?.let { meetings.saveMeeting(eventId, attendeeId, it.id, it) }
            ?: refresh()

    /** Day, time and place of the meeting, then its message. */
    private fun describe(meeting: Meeting): String = listOfNotNull(
        meeting.startTime?.let { "${DateFormat.getMediumDateFormat(context).format(it)} ${DateFormat.getTimeFormat(context).format(it)}" },
        meeting.locationName.takeIf { it.isNotEmpty() },
        meeting.subject?.takeIf { it.isNotEmpty() }
    ).joinToString(", ")
}
