package com.allenex.syrefen.meetings.data

import com.allenex.syrefen.api.MeetingsApi
import com.allenex.syrefen.api.common.entities.formatDate
import com.allenex.syrefen.api.mobile.entities.operations.MeetingCreateRequest
import com.allenex.syrefen.api.mobile.entities.operations.MeetingCreateResponse
import com.allenex.syrefen.auth.data.CredentialsRepository
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.schedulers.Schedulers
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * The signed-in profile's meetings on the server, for the meetings list and the attendee's
 * meeting tab: read into the meetings database, a request of an attendee confirmed, a meeting cancelled.
 */
class ProfileMeetingsInteractor(private val eventId: Long) : KoinComponent {

    private val api by inject<MeetingsApi>()
    private val meetings by inject<MeetingRepository>()
    private val credentials by inject<CredentialsRepository>()

    fun signedIn(): Maybe<CredentialsRepository.Credentials> =
        credentials.getCurrentCredentials(eventId).filter { it.hasToken }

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
     * place, which the server takes as the answer; [store] keeps the answer.
     */
    fun confirm(
        meetingId: Long,
        store: (CredentialsRepository.Credentials, MeetingCreateResponse) -> Completable = { _, _ -> Completable.complete() }
    ): Completable = signedIn().flatMapCompletable { c ->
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
            .flatMapCompletable { store(c, it) }
    }.subscribeOn(Schedulers.io())

    /** Cancels the meeting, or declines it when the attendee asked for it; fails when the server did not. */
    fun cancel(meetingId: Long): Completable =
        api.cancelMeeting(meetingId)
            .flatMapCompletable { if (it.success) refresh() else Completable.error(IllegalStateException("Meeting $meetingId not cancelled")) }
            .subscribeOn(Schedulers.io())
}
