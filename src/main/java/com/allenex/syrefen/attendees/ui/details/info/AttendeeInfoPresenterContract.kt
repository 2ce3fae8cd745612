/*
 * Presenter side of the attendee info screen, which the view binds and unbinds and to which it
 * forwards field and event taps.
 */
package com.allenex.syrefen.attendees.ui.details.info

interface AttendeeInfoPresenterContract {

    fun bind(view: AttendeeInfoViewContract)

    fun unbind()

    fun onFieldClicked(fieldType: String, value: CharSequence)

    fun onEventClicked(eventId: Long, scheduleId: Long, title: String)
}
