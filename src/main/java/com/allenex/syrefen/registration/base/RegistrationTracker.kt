/*
 * Sends a fixed action name to analytics for each registration tap: sign-up, log-in, back and
 * skip.
 */
package com.allenex.syrefen.registration.base

import com.allenex.syrefen.analytics.Analytics

/**
 * The registration screens' analytics actions.
 */
class RegistrationTracker(private val analytics: Analytics) {

    fun trackSignupClick() = analytics.track("Auth: Sign Up")

    fun trackLoginClick() = analytics.track("Auth: Log In")

    fun trackBackPress() = analytics.track("Auth: Back")

    fun trackSkip() = analytics.track("Auth: Skip")
}
