/*
 * Implements the event info API by forwarding each call to the mobile API or the content file API,
 * returning RxJava Singles. Search requests carry a hex signature over the app id plus the query.
 * Search and event-list responses are unwrapped so that a null list becomes an empty one. Search
 * errors that isIgnorable accepts turn into an empty result. Other errors, and all errors from the
 * remaining calls, pass through unchanged.
 */
package com.allenex.syrefen.api

import com.allenex.syrefen.Signer
import com.allenex.syrefen.api.content.entities.EventSettings
import com.allenex.syrefen.api.content.entities.EventStrings
import com.allenex.syrefen.api.content.entities.Schedule
import com.allenex.syrefen.api.contentfiles.ContentFileApi
import com.allenex.syrefen.api.mobile.MobileApi
import com.allenex.syrefen.api.exception.isIgnorable
import com.allenex.syrefen.api.mobile.entities.Event
import com.allenex.syrefen.api.mobile.entities.EventContentInfo
import com.allenex.syrefen.api.mobile.entities.EventSearchItem
import com.allenex.syrefen.api.mobile.entities.EventSearchResult
import com.allenex.syrefen.api.mobile.entities.EventTime
import com.allenex.syrefen.api.mobile.entities.EventVersion
import com.allenex.syrefen.api.mobile.entities.Events
import com.allenex.syrefen.toHex
import io.reactivex.Single
import io.reactivex.functions.Function
import java.io.IOException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException

class EventsRepository(

        private val mobileApi: MobileApi,

        private val contentApi: ContentFileApi

) : EventInfoApi {

    /**
     * The signature covers appPublicId followed directly by query, with no separator. It is
     * computed before the Single is built, so a signing exception is thrown from this method
     * itself rather than delivered through the Single.
     */
    @Throws(IOException::class, InvalidKeyException::class, NoSuchAlgorithmException::class)
    override fun searchEvents(appPublicId: String, locale: String,
            query: String): Single<List<EventSearchItem>> =
            mobileApi.searchEvents(Signer.sign(appPublicId + query, "SEARCH_SIGNING_KEY_PLACEHOLDER").toHex(),
                    appPublicId, locale, query)
                    .map(SearchResultsMapper)
                    .onErrorResumeNext(SearchErrorHandler)

    /**
     * timestamp may be null and is handed to the mobile API as is.
     */
    override fun getEvents(appPublicId: String, locale: String,
            timestamp: String?): Single<List<Event>> =
            mobileApi.getEvents(appPublicId, locale, timestamp).map(EventsListMapper)

    /**
     * The four contentPath calls return the content file API's Single unchanged. getEventVersion
     * reads through fetchConferenceInfo and getSchedule through fetchUpdatedContent.
     */
    override fun getEventStrings(contentPath: String): Single<EventStrings> =
            contentApi.fetchEventStrings(contentPath)

    override fun getEventVersion(contentPath: String): Single<EventVersion> =
            contentApi.fetchConferenceInfo(contentPath)

    override fun getEventSettings(contentPath: String): Single<EventSettings> =
            contentApi.fetchEventSettings(contentPath)

    override fun getSchedule(contentPath: String): Single<Schedule> =
            contentApi.fetchUpdatedContent(contentPath)

    /**
     * Content info and event time come from the mobile API, not from the content files.
     */
    override fun getEventContentInfo(eventPublicId: String,
            locale: String): Single<EventContentInfo> =
            mobileApi.contentInfo(eventPublicId, locale)

    override fun getEventTime(token: String): Single<EventTime> =
            mobileApi.getEventTime(token)

    /**
     * Unwraps response model out of the api result.
     */
    private object EventsListMapper : Function<Events, List<Event>> {

        // A response whose events field is null yields an empty list instead of an error.
        override fun apply(plainResponse: Events): List<Event> =
                plainResponse.events ?: emptyList()

    }

    private object SearchResultsMapper : Function<EventSearchResult, List<EventSearchItem>> {

        /**
         * A null results field yields an empty list, so callers never receive null.
         */
        override fun apply(eventSearchResults: EventSearchResult): List<EventSearchItem> =
                eventSearchResults.results ?: emptyList()

    }

    private object SearchErrorHandler : Function<Throwable, Single<List<EventSearchItem>>> {

        /**
         * Only errors for which isIgnorable returns true become an empty search result. Anything
         * else is re-emitted as the same error.
         */
        override fun apply(t: Throwable): Single<List<EventSearchItem>> = if (t.isIgnorable())
            Single.just(emptyList())
        else
            Single.error(t)

    }
}
