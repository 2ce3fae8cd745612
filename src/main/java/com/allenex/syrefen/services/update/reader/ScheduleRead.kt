/*
 * Downloads the schedule from the request's content path when the content info reports it out of
 * date, emitting ScheduleLoaded or Empty. The chain is built at construction, and subscribers
 * attach directly to it.
 */
package com.allenex.syrefen.services.update.reader

import com.allenex.syrefen.api.EventInfoApi
import com.allenex.syrefen.api.content.entities.Schedule
import com.allenex.syrefen.events.ContentInfo
import com.allenex.syrefen.services.update.UpdateRequest
import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.schedulers.Schedulers

/**
 * Downloads the language update for schedule.
 */
internal class ScheduleRead(
    request: UpdateRequest,
    repository: ContentInfo,
    api: EventInfoApi
) : ReadOperation<ScheduleRead.Data>(request) {

    private val observable: Single<Data> = with(request) {
        // The observeOn at the end moves delivery of the result, and of any error from the check
        // or the download, onto the io scheduler.
        repository.isUpToDate(eventId, locale, date)
            .flatMap { isUpToDate ->
                if (isUpToDate) Single.just(Data.Empty)
                else api
                    .getSchedule(contentPath)
                    .map { Data.ScheduleLoaded(it) }
            }
            .observeOn(Schedulers.io())
    }

    sealed class Data : ReadOperation.Data {
        class ScheduleLoaded(val schedule: Schedule) : Data()
        object Empty : Data()
    }

    override fun subscribeActual(observer: SingleObserver<in Data>) = observable.subscribe(observer)
}
