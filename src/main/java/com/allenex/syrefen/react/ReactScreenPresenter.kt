package com.allenex.syrefen.react

interface ReactScreenPresenter {

    val screenName: String

    fun attach(screen: ReactScreen)

    fun detach()

    fun retry()

    /**
     * Asked again when the overlay permission screen returns.
     */
    fun checkOverlayPermission()
}
