package com.allenex.syrefen.multievent.data

import com.allenex.syrefen.Color
import java.util.Date
import java.util.TimeZone

/**
 * An event of the app's multi-event listing, as the event list, the details screen and the
 * notification handlers read it.
 */
data class Event(
    val id: Long,
    val publicId: String?,
    val title: String,
    val description: String?,
    val location: String?,
    val color: Color?,
    val startDate: Date?,
    val endDate: Date?,
    val isDatesHidden: Boolean,
    val url: String?,
    val isHidden: Boolean,
    val loginText: String?,
    val loginInfo: String?,
    /** The event's own zone, its dates' days are in. */
    val timeZone: TimeZone? = null
)
