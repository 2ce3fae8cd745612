/*
 * Downloads the attendees for a request's event and locale and returns them as a Single, which the
 * update reader zips with its other operations. The block runs in a coroutine on the IO dispatcher
 * each time the Single is subscribed. Its result carries the event id and locale alongside the
 * list.
 */
package com.allenex.syrefen.services.update.reader

import com.allenex.syrefen.api.AttendeesApi
import com.allenex.syrefen.api.mobile.entities.Attendee
import com.allenex.syrefen.attendees.data.AttendeesDao
import com.allenex.syrefen.logging.Logger
import com.allenex.syrefen.services.update.UpdateRequest
import com.syrefen.decryptBase64
import io.reactivex.Single
import io.reactivex.SingleObserver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.rx2.rxSingle

/**
 * A read operation for attendees.
 */
class ReadAttendeesOperation(
    request: UpdateRequest,
    api: AttendeesApi,
    repository: AttendeesDao
) : ReadOperation<ReadAttendeesOperation.Data>(request) {

    class Data(val eventId: Long, val locale: String, val attendees: List<Attendee>) : ReadOperation.Data

    private val source: Single<Data> = rxSingle(Dispatchers.IO) {
        @Suppress("DEPRECATION")
        val decryptedToken = request.settings.settings?.token?.let {
            // If the settings object or its token is null, decryptedToken stays null and the empty
            // branch below is taken.
            it.decryptBase64(salt = request.eventId.toString())
        }

        val eventId = request.eventId
        val locale = request.locale

        val attendees = when {
            decryptedToken != null -> {
                val updateDate = repository.getUpdateDate(eventId, locale)
                // Any exception thrown here or during decryption fails this Single, and with it
                // the whole zipped read.
                api.getAttendees(decryptedToken, eventId, locale, updateDate)
            }
            else -> {
                Logger.i("EventUpdate", "Unable to download attendees: " +
                        "authorization token for event ${request.eventId} is null")
                // A missing token yields an empty list instead of an error, so the zipped read can
                // still succeed.
                listOf()
            }
        }

        Data(eventId, locale, attendees)
    }

    override fun subscribeActual(observer: SingleObserver<in Data>) = source.subscribe(observer)
}
