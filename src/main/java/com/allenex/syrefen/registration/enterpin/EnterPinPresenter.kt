/*
 * Declares what the Enter PIN screen calls on its presenter, between attach and detach.
 */
package com.allenex.syrefen.registration.enterpin

interface EnterPinPresenter {

    fun attach(screen: EnterPinScreen)

    fun detach()

    fun onBackPressed(): Boolean

    fun onSignupClicked()

    fun onResendClicked()

    fun onSkipClicked()
}
