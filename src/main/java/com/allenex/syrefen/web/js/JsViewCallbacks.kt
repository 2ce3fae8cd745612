package com.allenex.syrefen.web.js

/**
 * What a page may ask of its screen.
 */
interface JsViewCallbacks {

    fun close()

    fun reload()

    fun openMenu()
}
