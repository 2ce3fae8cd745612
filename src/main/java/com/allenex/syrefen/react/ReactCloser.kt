package com.allenex.syrefen.react

/**
 * Closes the React screen.
 */
interface ReactCloser {

    fun close()
}
