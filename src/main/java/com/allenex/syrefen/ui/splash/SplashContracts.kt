package com.allenex.syrefen.ui.splash

interface SplashPresenterContract {

    fun bind(view: SplashViewContract)

    fun unbind()
}

interface SplashViewContract {

    /**
     * completion runs once the user has confirmed the alert.
     */
    fun showSecurityAlert(completion: () -> Unit)
}
