/*
 * Turns a failed API call into a typed meetings error. The body of an ApiException is parsed with
 * Gson as a list of Error objects, and the id of the first entry that has one picks the
 * MeetingsException subtype, built with the exception's code.
 */
package com.allenex.syrefen.api.exception

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

private val errorType = object : TypeToken<List<Error>>() {}.type

/**
 * Maps the first error with an id from the body of an [ApiException] to a [MeetingsException].
 */
val Throwable.toMeetingsException: MeetingsException?
	get() {
		if (this !is ApiException) {
			return null
		}
		// A body that Gson cannot read as a list of Error makes the property null instead of
		// throwing.
		val errors: List<Error> = try {
			Gson()
				.fromJson<List<Error>>(body?.charStream(), errorType)
		} catch (e: Throwable) {
			return null
		}
		for (error in errors) {
			// Entries without an id are skipped; an empty list, or one where no entry has an id,
			// falls through to the null at the end.
			val id = error.id ?: continue
			return when (id) {

				MeetingsException.Id.ALL_TIME_IS_UNAVAILABLE_FOR_INVITING_USER -> MeetingsException.AllTimeScheduled(
					code,
					error.details,
					error.description
				)

				MeetingsException.Id.CHOSEN_PLACE_IS_BOOKED -> MeetingsException.PlaceUnavailable(
					code,
					error.details,
					error.description
				)

				MeetingsException.Id.MEETING_TIME_FINISHED -> MeetingsException.MeetingTimeFinished(
					code,
					errorMessage,
					error.description
				)

				MeetingsException.Id.ALREADY_EXISTS_CONFIRMED_MEETINGS -> MeetingsException.TimeScheduled(
					code,
					error.details,
					error.description
				)
			}
		}
		return null
	}
