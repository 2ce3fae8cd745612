/*
 * A per-event flag that registration was skipped. It can be set through this interface but not
 * cleared.
 */
package com.allenex.syrefen.auth.data

interface AuthPreferences {

    fun isRegistrationSkipped(eventId: Long): Boolean

    fun setRegistrationSkipped(eventId: Long)
}
