/*
 * The root screen's presenter: binds and detaches the view and handles login, signup, skip, exit
 * and back.
 */
package com.allenex.syrefen.registration.root

interface RootPresenter {

    fun bind(view: RootView)

    fun detach()

    fun onLoginClicked()

    fun onSignupClicked()

    fun onSkipClicked()

    fun onExitClicked()

    fun onBackPressed(): Boolean
}
