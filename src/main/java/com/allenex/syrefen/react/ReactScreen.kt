package com.allenex.syrefen.react

/**
 * The React screen as its presenter drives it.
 */
interface ReactScreen {

    fun showReactApp(reactApp: ReactApp)

    /**
     * The toolbar and the loading view in its error state, so the user can leave or retry.
     */
    fun showToolbarAndLoading()

    fun hideToolbarAndLoading()

    fun showLoading()

    fun hideLoading()

    fun requestOverlayPermission()
}
