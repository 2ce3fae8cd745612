package com.allenex.syrefen.services.time

import java.util.Date

/**
 * The time by the time server's clock, which the device's clock may not keep.
 */
interface TimeService {

    /** Asks the time server for its time once. */
    fun start()

    /** The server's time now; the device's time until the server answered. */
    fun now(): Date
}
