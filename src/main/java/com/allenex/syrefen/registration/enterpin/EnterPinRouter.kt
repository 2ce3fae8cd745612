package com.allenex.syrefen.registration.enterpin

interface EnterPinRouter {

    /**
     * Opens the sign-up for an attendee who has no PIN.
     */
    fun openSignup()
}
