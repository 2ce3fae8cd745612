/*
 * Both the listing and the search turn server items into Event and drop any item without an id.
 * Only the full listing carries dates, description, login texts and the zone. event() looks for
 * one id in the full listing, and getEventPublicId turns a missing event or a missing public id
 * into an error.
 */
package com.allenex.syrefen.multievent.data

import com.allenex.syrefen.api.EventInfoApi
import com.allenex.syrefen.services.locale.AppLocaleManager
import io.reactivex.Maybe
import io.reactivex.Single
import java.util.TimeZone

/**
 * Reads the listing of the app [appPublicId] from the mobile API in the app's current locale.
 * Search results carry no more than id, public id and title.
 */
class DefaultEventInfo(
    private val api: EventInfoApi,
    private val appPublicId: String,
    private val locales: AppLocaleManager
) : EventInfo {

    override fun events(query: String): Single<List<Event>> =
        if (query.isEmpty()) {
            // The locale and the request are taken when events() is called, while the search
            // branch defers both until subscription.
            api.getEvents(appPublicId, locales.current().code, null)
                .map { events ->
                    events.filter { it.id != null }.map {
                        // TimeZone.getTimeZone gives GMT for an id it cannot read, so an unknown
                        // zone id becomes GMT rather than null.
                        Event(it.id!!, it.publicId, it.title.orEmpty(), it.description, null, null,
                            it.startDate, it.endDate, false, null, false, it.loginText, it.loginInfo,
                            it.timeZone?.let(TimeZone::getTimeZone))
                    }
                }
        } else {
            Single.defer { api.searchEvents(appPublicId, locales.current().code, query) }
                .map { items ->
                    items.filter { it.id != null }.map {
                        Event(it.id!!, it.publicId, it.title.orEmpty(), null, null, null,
                            null, null, false, null, false, null, null)
                    }
                }
        }

    /**
     * Each call asks for the whole listing through events("") and looks for the id in it.
     */
    override fun event(eventId: Long): Maybe<Event> =
        events("").flatMapMaybe { events ->
            events.find { it.id == eventId }?.let { Maybe.just(it) } ?: Maybe.empty()
        }

    /**
     * A found event without a public id fails with IllegalArgumentException from requireNotNull;
     * an absent event fails with NoSuchElementException.
     */
    override fun getEventPublicId(eventId: Long): Single<String> =
        event(eventId)
            .map { requireNotNull(it.publicId) { "Event $eventId has no public id" } }
            .switchIfEmpty(Single.error(NoSuchElementException("No event $eventId")))
}
