/*
 * Declares the reactive contract for event data: the time for a time zone, localized content info,
 * search over a from/to range, the schedule, event lists, and the strings, version and settings
 * for an API token. Each method returns an RxJava Single that emits one value or an error.
 */
package com.allenex.syrefen.api

import com.allenex.syrefen.api.content.entities.EventSettings
import com.allenex.syrefen.api.content.entities.EventStrings
import com.allenex.syrefen.api.content.entities.Schedule
import com.allenex.syrefen.api.mobile.entities.Event
import com.allenex.syrefen.api.mobile.entities.EventContentInfo
import com.allenex.syrefen.api.mobile.entities.EventSearchItem
import com.allenex.syrefen.api.mobile.entities.EventTime
import com.allenex.syrefen.api.mobile.entities.EventVersion
import io.reactivex.Single
import java.io.IOException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException

interface EventInfoApi {

    fun getEventTime(timeZoneId: String): Single<EventTime>

    fun getEventContentInfo(contentId: String, language: String): Single<EventContentInfo>

    /**
     * Java callers must catch these checked key and algorithm exceptions at the call site, which
     * is separate from the returned Single's error path.
     */
    @Throws(IOException::class, InvalidKeyException::class, NoSuchAlgorithmException::class)
    fun searchEvents(query: String, from: String, to: String): Single<List<EventSearchItem>>

    fun getSchedule(eventId: String): Single<Schedule>

    /**
     * Only the end token may be null; the event id and start token are required.
     */
    fun getEvents(eventId: String, startApiToken: String, endApiToken: String?): Single<List<Event>>

    fun getEventStrings(apiToken: String): Single<EventStrings>

    fun getEventVersion(apiToken: String): Single<EventVersion>

    fun getEventSettings(apiToken: String): Single<EventSettings>
}
