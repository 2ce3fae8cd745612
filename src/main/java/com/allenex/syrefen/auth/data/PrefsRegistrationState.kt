/*
 * Stores a per-event registration-skipped flag in event preferences; it reads false until set, and
 * this class only ever writes true.
 */
package com.allenex.syrefen.auth.data

import com.allenex.syrefen.events.EventPreferences

class PrefsRegistrationState(private val preferences: EventPreferences) : AuthPreferences {

    override fun isRegistrationSkipped(eventId: Long): Boolean {
        return preferences.getBoolean(eventId, REGISTRATION_SKIPPED, false)
    }

    override fun setRegistrationSkipped(eventId: Long) {
        preferences.setBoolean(eventId, REGISTRATION_SKIPPED, true)
    }

    companion object {

        private const val REGISTRATION_SKIPPED = "registration_skipped"
    }
}
