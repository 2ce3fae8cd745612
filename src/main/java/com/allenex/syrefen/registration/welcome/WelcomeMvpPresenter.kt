package com.allenex.syrefen.registration.welcome

interface WelcomeMvpPresenter {

    fun attachView(view: WelcomeView)

    fun detachView()

    /**
     * Loads the onboarding texts, or closes the screen when the profile is already filled.
     */
    fun start()

    fun onContinue()

    fun onClose()
}
