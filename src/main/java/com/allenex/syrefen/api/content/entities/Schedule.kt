/*
 * Gson models of the event's schedule content: sessions, places and advertisements. Sessions and
 * advertisements point to places, groups, tags and speakers only through lists of ids, so a caller
 * joins them itself, for example by matching Session.locationIds against Location.id. Dates are
 * parsed by DateAdapter. Every list getter replaces a missing or null JSON list with an empty one.
 */
package com.allenex.syrefen.api.content.entities

import com.allenex.syrefen.api.common.entities.DateAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * An event's UpdatedContent.json: its sessions, places and advertisements.
 */
data class Schedule(
    @SerializedName("sessions")
    private val _sessions: List<Session>? = null,
    @SerializedName("locations")
    private val _locations: List<Location>? = null,
    @SerializedName("advertisements")
    private val _advertisements: List<Advertisement>? = null
) {
    /**
     * Empty, never null, whether the sessions key is missing or set to null.
     */
    val sessions: List<Session>
        get() = _sessions.orEmpty()

    val locations: List<Location>
        get() = _locations.orEmpty()

    val advertisements: List<Advertisement>
        get() = _advertisements.orEmpty()
}

/**
 * Each date comes as a local and a UTC field. DateAdapter reads each one on its own, and nothing
 * here derives one from the other, so either may be null while the other is set.
 */
data class Session(
    val id: Long? = null,
    val title: String? = null,
    @JsonAdapter(DateAdapter::class)
    val startDate: Date? = null,
    @JsonAdapter(DateAdapter::class)
    val startDateUtc: Date? = null,
    @JsonAdapter(DateAdapter::class)
    val endDate: Date? = null,
    @JsonAdapter(DateAdapter::class)
    val endDateUtc: Date? = null,
    val icon: String? = null,
    val thumbnail: String? = null,
    val image: String? = null,
    val description: String? = null,
    val style: String? = null,
    val advancedSettings: Long? = null,
    @SerializedName("attachments")
    private val _attachments: List<Attachment>? = null,
    @SerializedName("groupIds")
    private val _groupIds: List<Long>? = null,
    @SerializedName("tagIds")
    private val _tagIds: List<Long>? = null,
    @SerializedName("locationIds")
    private val _locationIds: List<Long>? = null,
    @SerializedName("speakerIds")
    private val _speakerIds: List<Long>? = null
) {
    /**
     * These five getters make an absent id list read as empty. A session whose speakerIds key is
     * missing therefore looks the same as one sent with an empty list.
     */
    val attachments: List<Attachment> get() = _attachments.orEmpty()
    val groupIds: List<Long> get() = _groupIds.orEmpty()
    val tagIds: List<Long> get() = _tagIds.orEmpty()
    val locationIds: List<Long> get() = _locationIds.orEmpty()
    val speakerIds: List<Long> get() = _speakerIds.orEmpty()

    /**
     * Every field is nullable, including url, so an attachment may arrive with nothing to open.
     */
    data class Attachment(
        val id: Long? = null,
        val title: String? = null,
        val size: Long? = null,
        val mime: String? = null,
        val url: String? = null
    )
}

/**
 * A place of the event; a place shown on a map names the map and its pin.
 */
data class Location(
    val id: Long? = null,
    val name: String? = null,
    val sortOrder: Long? = null,
    val mapId: Long? = null,
    val pinId: Long? = null,
    val floor: Long? = null
)

/**
 * [actionType] and [backgroundStyle] are ordinals of the app's tap-action and background-style
 * enums; colors are ARGB.
 */
data class Advertisement(
    val id: Long? = null,
    val imageUrl: String? = null,
    val logo: String? = null,
    @JsonAdapter(DateAdapter::class)
    val startDate: Date? = null,
    @JsonAdapter(DateAdapter::class)
    val endDate: Date? = null,
    val title: String? = null,
    val description: String? = null,
    val isPinned: Boolean = false,
    val color: Long? = null,
    val actionType: Int? = null,
    val actionValue: String? = null,
    val backgroundUrl: String? = null,
    val backgroundStyle: Int? = null,
    val backgroundColor: Long? = null,
    val textColor: Long? = null,
    @SerializedName("locationIds")
    private val _locationIds: List<Long>? = null,
    @SerializedName("groupIds")
    private val _groupIds: List<Long>? = null
) {
    /**
     * As with sessions, a missing list and an empty list both read as empty.
     */
    val locationIds: List<Long> get() = _locationIds.orEmpty()
    val groupIds: List<Long> get() = _groupIds.orEmpty()
}
