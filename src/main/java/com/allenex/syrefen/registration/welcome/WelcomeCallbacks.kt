package com.allenex.syrefen.registration.welcome

/**
 * Where the welcome screen leads: on to filling in the profile, or back.
 */
interface WelcomeCallbacks {

    fun proceed()

    fun close()
}
