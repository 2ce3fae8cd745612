package com.allenex.syrefen.auth

/**
 * Published by the auth service after a sign-in or sign-out in an event.
 */
sealed class AuthAction(val eventId: Long, val userId: Long) {

    class LoggedIn(eventId: Long, userId: Long) : AuthAction(eventId, userId)

    class LoggedOut(eventId: Long, userId: Long, val silent: Boolean) : AuthAction(eventId, userId)
}
