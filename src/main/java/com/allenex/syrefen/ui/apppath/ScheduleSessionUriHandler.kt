/*
 * Opens the sessions list filtered by a location or tag id read from a schedule link. matches
 * needs schedule as the last path segment plus one of those query parameters. handle parses the
 * id, reads the current event id from EventsManager, then sets SessionsKey on Flow on the main
 * thread.
 */
package com.allenex.syrefen.ui.apppath

import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.allenex.syrefen.schedule.ui.list.Sessions
import com.allenex.syrefen.services.event.EventsManager
import com.allenex.syrefen.ui.sessions.SessionsKey
import flow.Flow
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import org.koin.core.KoinComponent
import org.koin.core.inject

class ScheduleSessionUriHandler(private val context: Context) : BaseUriHandler(), KoinComponent {

    private val events: EventsManager by inject()

    override fun matches(uri: Uri): Boolean =
        super.matches(uri) &&
            (uri.pathSegments?.lastOrNull() == "schedule") &&
            (uri.getQueryParameter("location") != null || uri.getQueryParameter("tag") != null)

    /**
     * Only the first event emitted by observeEvent is used; if that stream completes without one,
     * the Completable errors.
     */
    override fun handle(uri: Uri, bundle: Bundle?) = Single
        .just(uri)
        .map {
            val locationValue = it.getQueryParameter("location")
            val tagValue = it.getQueryParameter("tag")

            when {
                // location wins over tag, so schedule?location=5&tag=7 gives Pair(5, LOCATION); a
                // non-numeric value makes toLong throw, which fails the Completable.
                locationValue != null -> Pair(locationValue.toLong(), Sessions.Type.LOCATION)
                tagValue != null -> Pair(tagValue.toLong(), Sessions.Type.TAG)
                else -> throw IllegalArgumentException("Uri $uri parameters are not supported")
            }
        }
        .flatMapCompletable { (id, type) ->
            events.observeEvent().firstOrError()
                .map { it.id }
                .flatMapCompletable { eventId ->
                    Completable.fromAction {
                        Flow.get(context).set(SessionsKey(eventId, id, type))
                    }.subscribeOn(AndroidSchedulers.mainThread())
                }
        }
}
