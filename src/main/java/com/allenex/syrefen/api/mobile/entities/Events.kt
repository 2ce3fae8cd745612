package com.allenex.syrefen.api.mobile.entities

import com.allenex.syrefen.api.common.entities.DateAdapter
import com.google.gson.annotations.JsonAdapter
import java.util.Date

/**
 * Where an event's content files are and which locale they are in.
 */
data class EventContentInfo(val contentPath: String? = null, val contentLocale: String? = null)

/**
 * ConferenceInfo.json: the date the event's content was last published.
 */
data class EventVersion(@JsonAdapter(DateAdapter::class) val date: Date? = null)

data class EventTime(@JsonAdapter(DateAdapter::class) val time: Date? = null, val timeZone: String? = null)

/**
 * An event of the multi-event listing.
 */
data class Event(
    val id: Long? = null,
    val publicId: String? = null,
    val title: String? = null,
    val description: String? = null,
    val image: String? = null,
    @JsonAdapter(DateAdapter::class) val startDate: Date? = null,
    @JsonAdapter(DateAdapter::class) val endDate: Date? = null,
    val loginText: String? = null,
    val loginInfo: String? = null,
    val timeZone: String? = null
)

data class Events(val events: List<Event>? = null)

data class EventSearchItem(val id: Long? = null, val publicId: String? = null, val title: String? = null, val image: String? = null)

data class EventSearchResult(val results: List<EventSearchItem>? = null)

data class Image(val imageUrl: String)
