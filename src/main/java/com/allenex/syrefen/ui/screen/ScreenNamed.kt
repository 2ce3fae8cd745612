package com.allenex.syrefen.ui.screen

/**
 * A screen view with the name analytics tracks when it appears.
 */
interface ScreenNamed {

    val screenName: String
}
