package com.allenex.syrefen.schedule.data

import com.allenex.syrefen.events.EventPreferences

/**
 * Remembers, per event, that the user has opened the schedule once, so its tags are offered for
 * preselection only on the first opening.
 */
class SchedulePreferences(private val preferences: EventPreferences) {

    fun isScheduleOpened(eventId: Long): Boolean = preferences.getBoolean(eventId, KEY_SCHEDULE_OPENED, false)

    fun setScheduleOpened(eventId: Long) = preferences.setBoolean(eventId, KEY_SCHEDULE_OPENED, true)

    private companion object {
        const val KEY_SCHEDULE_OPENED = "schedule.opened"
    }
}
