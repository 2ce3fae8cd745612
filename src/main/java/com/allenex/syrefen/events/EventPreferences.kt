/*
 * Small typed values scoped by event id and key; each getter takes the default to return when
 * nothing is stored, and removeValue clears one key.
 */
package com.allenex.syrefen.events

/**
 * Small values kept per event.
 */
interface EventPreferences {

    fun getString(eventId: Long, key: String, defaultValue: String?): String?

    fun putString(eventId: Long, key: String, value: String?)

    fun getLong(eventId: Long, key: String, defaultValue: Long): Long

    fun setLong(eventId: Long, key: String, value: Long)

    fun getBoolean(eventId: Long, key: String, defaultValue: Boolean): Boolean

    fun setBoolean(eventId: Long, key: String, value: Boolean)

    fun removeValue(eventId: Long, key: String)
}
