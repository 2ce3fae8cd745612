package com.allenex.syrefen.registration.base

/**
 * Ways out of the registration common to its screens.
 */
interface RegRouter {

    /**
     * Leaves the registration for the screens it was opened from.
     */
    fun close()

    /**
     * Leaves the event for the event list.
     */
    fun exit()
}
