/*
 * Converts loaded meetings into one Completable that deletes and then saves them. The mapper
 * builds a keyed map, so both calls work on the same set of meetings. Empty data produces no work.
 */
package com.allenex.syrefen.services.update.tasks

import com.allenex.syrefen.meetings.data.MeetingMapper
import com.allenex.syrefen.meetings.data.MeetingRepository
import com.allenex.syrefen.services.update.UpdateRequest
import com.allenex.syrefen.services.update.reader.MeetingsRead
import io.reactivex.Completable
import io.reactivex.Single

/**
 * The keys of the mapped result are passed to deleteMeetings and its values to saveMeetings, in
 * that order, within the request's event.
 */
internal fun meetingUpdates(
        request: UpdateRequest,
        data: MeetingsRead.Data,
        repository: MeetingRepository
): List<Completable> = when (data) {
    is MeetingsRead.Data.Empty -> emptyList()
    is MeetingsRead.Data.MeetingsLoaded -> listOf(
            Single
                    .fromCallable { MeetingMapper.toMeetingsById(data.meetings, data.profileId, request.eventId) }
                    .flatMapCompletable { meetings ->
                        Completable.concatArray(
                                repository.deleteMeetings(meetings.keys, request.eventId),
                                repository.saveMeetings(meetings.values)
                        )
                    }
    )
}
