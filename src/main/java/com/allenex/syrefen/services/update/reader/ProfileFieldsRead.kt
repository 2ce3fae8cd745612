/*
 * Downloads profile field groups from the request's content path only when the content info
 * reports the stored content out of date, emitting FieldsLoaded with the groups or Empty when
 * nothing needs updating.
 */
package com.allenex.syrefen.services.update.reader

import com.allenex.syrefen.api.EventsApi
import com.allenex.syrefen.api.content.entities.ProfileFieldGroup
import com.allenex.syrefen.events.ContentInfo
import com.allenex.syrefen.services.update.UpdateRequest
import io.reactivex.Single
import io.reactivex.SingleObserver

/**
 * Downloads the language update for profile fields.
 */
internal class ProfileFieldsRead(
    request: UpdateRequest,
    repository: ContentInfo,
    api: EventsApi
) : ReadOperation<ProfileFieldsRead.Data>(request) {

    private val observable: Single<Data> = with(request) {
        // A true result skips the API entirely. Errors from either step pass straight through, and
        // no observeOn changes the thread the result is delivered on.
        repository.isUpToDate(eventId, locale, date)
            .flatMap { isUpToDate ->
                if (isUpToDate) Single.just(Data.Empty)
                else api
                    .getProfileFields(contentPath)
                    .map { Data.FieldsLoaded(it) }
            }
    }

    sealed class Data : ReadOperation.Data {
        class FieldsLoaded(@JvmField val groups: List<ProfileFieldGroup>) : Data()
        object Empty : Data()
    }

    override fun subscribeActual(observer: SingleObserver<in Data>) = observable.subscribe(observer)
}
