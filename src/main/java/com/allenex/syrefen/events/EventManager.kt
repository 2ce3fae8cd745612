package com.allenex.syrefen.events

/**
 * Puts an event in place on the device.
 */
interface EventManager {

    fun install()
}
