package com.allenex.syrefen.registration.common

/**
 * Tells the registration screens' toolbar which ways out it offers.
 */
interface ToolbarPresenter {

    /**
     * The registration may be left for the menu.
     */
    fun isSkipVisible(): Boolean

    /**
     * The event may be left for the event list.
     */
    fun isExitVisible(): Boolean
}
