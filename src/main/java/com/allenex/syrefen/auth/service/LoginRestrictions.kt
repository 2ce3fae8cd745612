/*
 * Groups a login attempt count with failing and block durations as one immutable value.
 */
package com.allenex.syrefen.auth.service

data class LoginRestrictions(
    val loginAttemptCount: Int,
    val loginFailingDuration : Long,
    val loginBlockDuration : Long
)
