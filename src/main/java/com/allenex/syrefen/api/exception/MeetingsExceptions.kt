/*
 * A sealed family of failures that a meetings request can end in, with one subclass for each
 * reason the server names. The exception message is description, or details when description is
 * null. Id lists the reason codes that the entries of an error body carry.
 */
package com.allenex.syrefen.api.exception

/**
 * A meetings request refused for a reason the server names (see [toMeetingsException]).
 */
sealed class MeetingsException(
    val code: Int,
    val details: String?,
    val description: String?
) : Exception(description ?: details) {

    enum class Id {
        ALL_TIME_IS_UNAVAILABLE_FOR_INVITING_USER,
        CHOSEN_PLACE_IS_BOOKED,
        MEETING_TIME_FINISHED,
        ALREADY_EXISTS_CONFIRMED_MEETINGS
    }

    class AllTimeScheduled(code: Int, details: String?, description: String?) : MeetingsException(code, details, description)

    class PlaceUnavailable(code: Int, details: String?, description: String?) : MeetingsException(code, details, description)

    class MeetingTimeFinished(code: Int, details: String?, description: String?) : MeetingsException(code, details, description)

    class TimeScheduled(code: Int, details: String?, description: String?) : MeetingsException(code, details, description)
}
