package com.allenex.syrefen.ui.apppath

import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.allenex.syrefen.attendees.data.AttendeesDao
import com.allenex.syrefen.ui.attendees.AttendeeKey
import flow.Flow
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * Opens an attendee of the event from an "attendee" path with the attendee's "id".
 */
class AttendeeUriHandler(private val context: Context) : BaseUriHandler(), KoinComponent {

    private val attendees: AttendeesDao by inject()

    override fun matches(uri: Uri): Boolean =
        super.matches(uri) && uri.pathSegments.last() == "attendee" && uri.getQueryParameter("id") != null

    /**
     * An id that is not a number, or of no stored attendee, fails the chain.
     */
    override fun handle(uri: Uri, bundle: Bundle?): Completable = Completable.defer {
        val id = uri.getQueryParameter("id")!!.toLong()
        attendees.getAttendee(id)
            .switchIfEmpty(io.reactivex.Maybe.error(IllegalArgumentException("No attendee $id")))
            .observeOn(AndroidSchedulers.mainThread())
            .flatMapCompletable { attendee ->
                Completable.fromAction {
                    val name = listOfNotNull(attendee.firstName, attendee.lastName).joinToString(" ")
                    Flow.get(context).set(AttendeeKey(attendee.eventId, id, name, attendee.role))
                }
            }
    }
}
