package com.allenex.syrefen.meetings.service

/**
 * Sets the reminders of the profile's confirmed meetings; started once with the app.
 */
interface MeetingsAlarmsService {

    fun start()
}
