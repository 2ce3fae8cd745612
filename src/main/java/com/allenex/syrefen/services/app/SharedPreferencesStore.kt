/*
 * Implements AppPreferences on a private SharedPreferences file whose name the caller gives. Each
 * write opens an editor, applies one change and calls commit(), which writes synchronously before
 * returning. Reads go straight to the preferences object.
 */
package com.allenex.syrefen.services.app

import android.content.Context
import android.content.SharedPreferences

class SharedPreferencesStore(context: Context, name: String): AppPreferences {
    private val preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    override fun putString(key: String, value: String?) {
        val editor = preferences.edit()
        // A null value removes the key, since the editor treats null like remove().
        editor.putString(key, value)
        editor.commit()
    }

    override fun getString(key: String, defaultValue: String?): String? {
        return preferences.getString(key, defaultValue)
    }

    override fun getStringSet(key: String): Set<String> {
        // A missing key yields an empty set rather than null.
        return preferences.getStringSet(key, null) ?: emptySet()
    }

    override fun putLong(key: String, value: Long) {
        val editor = preferences.edit()
        editor.putLong(key, value)
        editor.commit()
    }

    override fun putStringSet(key: String, value: Set<String>?) {
        val editor = preferences.edit()
        // As with strings, a null set removes the key.
        editor.putStringSet(key, value)
        editor.commit()
    }

    override fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return preferences.getBoolean(key, defaultValue)
    }

    override fun getLong(key: String, defaultValue: Long): Long {
        return preferences.getLong(key, defaultValue)
    }

    override fun putBoolean(key: String, value: Boolean) {
        val editor = preferences.edit()
        editor.putBoolean(key, value)
        editor.commit()
    }

    override fun remove(key: String) {
        // Removing a key that is absent leaves the file unchanged.
        val editor = preferences.edit()
        editor.remove(key)
        editor.commit()
    }
}
