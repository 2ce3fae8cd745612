package com.allenex.syrefen.web

/**
 * What a web page asks of the screens around it.
 */
interface WebCallbacks {

    fun openMenu()

    fun close()
}
