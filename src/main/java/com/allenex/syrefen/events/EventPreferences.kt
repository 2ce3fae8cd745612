package com.allenex.syrefen.events

/**
 * Small values kept per event.
 */
interface EventPreferences {

    fun getString(eventId: Long, key: String, defaultValue: String?): String?

    fun putString(eventId: Long, key: String, value: String?)
}
