package com.allenex.syrefen.ui.screen

/**
 * A key that holds other keys. They count as part of the history, so their views are kept.
 */
interface KeyWrapper {

    fun getHistory(): List<Any>
}
