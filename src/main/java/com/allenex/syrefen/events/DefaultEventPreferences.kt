package com.allenex.syrefen.events

import android.content.Context

/**
 * Event values in one shared-preferences file, under keys "<eventId>.<key>".
 */
class DefaultEventPreferences(context: Context) : EventPreferences {

    private val preferences = context.getSharedPreferences("event-preferences", Context.MODE_PRIVATE)

    override fun getString(eventId: Long, key: String, defaultValue: String?): String? =
        preferences.getString("$eventId.$key", defaultValue)

    override fun putString(eventId: Long, key: String, value: String?) {
        preferences.edit().putString("$eventId.$key", value).apply()
    }
}
