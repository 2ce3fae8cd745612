/*
 * Request and response bodies for favorites, meeting booking and session questions. Meeting
 * requests carry their start and end as Strings, unlike the Date fields of Meeting, so the caller
 * formats them before sending. placeId may be null.
 */
package com.allenex.syrefen.api.mobile.entities.operations

import com.allenex.syrefen.api.mobile.entities.MeetingDayIntervals
import com.allenex.syrefen.api.mobile.entities.Meeting

/**
 * A favorite (session, attendee…) as the favorites API sends and takes it.
 */
data class Favorite(val id: String? = null, val type: String? = null, val entityId: Long = 0, val isDeleted: Boolean = false, val updateTime: String? = null)

data class FavoritesRequest(val favorites: List<Favorite>)

data class FavoritesResponse(val favorites: List<Favorite>? = null)

data class MeetingCoordinateRequest(val userToId: Long, val startDate: String, val endDate: String, val placeId: Long?)

data class MeetingCoordinateResponse(val available: Boolean = false)

/**
 * The same fields as MeetingCoordinateRequest plus text. The coordinate call only answers whether
 * the slot is available, while this one returns the created meeting.
 */
data class MeetingCreateRequest(val userToId: Long, val startDate: String, val endDate: String, val placeId: Long?, val text: String?)

data class MeetingCreateResponse(val meeting: Meeting? = null)

data class MeetingDaysIntervalsRequestSend(val days: List<MeetingDayIntervals>)

data class MeetingsCancelResponse(val success: Boolean = false)

data class QuestionsRequest(val sessionId: Long, val text: String)

data class QuestionsResponse(val id: Long = 0)

data class QuestionsLikesRequest(val questionId: Long, val isDeleted: Boolean)

data class QuestionsLikesResponse(val id: Long = 0)
