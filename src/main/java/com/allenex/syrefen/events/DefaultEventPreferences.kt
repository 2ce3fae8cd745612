/*
 * Stores per-event values in one app-private SharedPreferences file by prefixing each key with the
 * event id, so event 42 and key "locale" use "42.locale". Writes use apply, so they are visible in
 * memory at once and saved to disk in the background.
 */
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
        // A null value removes the key, as SharedPreferences does for putString.
        preferences.edit().putString("$eventId.$key", value).apply()
    }

    override fun getLong(eventId: Long, key: String, defaultValue: Long): Long =
        preferences.getLong("$eventId.$key", defaultValue)

    override fun setLong(eventId: Long, key: String, value: Long) {
        preferences.edit().putLong("$eventId.$key", value).apply()
    }

    override fun getBoolean(eventId: Long, key: String, defaultValue: Boolean): Boolean =
        preferences.getBoolean("$eventId.$key", defaultValue)

    override fun setBoolean(eventId: Long, key: String, value: Boolean) {
        preferences.edit().putBoolean("$eventId.$key", value).apply()
    }

    override fun removeValue(eventId: Long, key: String) {
        preferences.edit().remove("$eventId.$key").apply()
    }
}
