package com.allenex.syrefen.ui.screen.back

/**
 * A screen view that may consume the back press. Returns true when it did.
 */
interface BackPressHandler {

    fun onBackPressed(): Boolean
}
