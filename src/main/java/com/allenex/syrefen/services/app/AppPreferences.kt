/*
 * Declares the app-wide key-value settings store. Each value kind has its own getter and setter,
 * and most getters take the fallback returned for a missing key.
 */
package com.allenex.syrefen.services.app

/**
 * A key-value store of app-wide settings (SharedPreferencesStore).
 */
interface AppPreferences {
    fun putString(key: String, value: String?)
    fun getString(key: String, defaultValue: String?): String?
    fun getStringSet(key: String): Set<String>
    fun putStringSet(key: String, value: Set<String>?)
    fun putLong(key: String, value: Long)
    fun getLong(key: String, defaultValue: Long): Long
    fun putBoolean(key: String, value: Boolean)
    fun getBoolean(key: String, defaultValue: Boolean): Boolean
    /**
     * Drops the key whatever kind of value it holds.
     */
    fun remove(key: String)
}
