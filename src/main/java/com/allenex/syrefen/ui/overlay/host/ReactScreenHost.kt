package com.allenex.syrefen.ui.overlay.host

import android.content.Context
import com.allenex.syrefen.ui.screen.navigation.NavigationService

/**
 * The host of a React or web page, as the page sees it: while enabled the page is shown; turning
 * it off closes the page and the screen below it comes back.
 */
class ReactScreenHost private constructor(private val navigation: NavigationService) {

    var enabled: Boolean = true
        set(value) {
            field = value
            if (!value) navigation.onBackPressed()
        }

    companion object {

        operator fun get(context: Context) = ReactScreenHost(NavigationService.from(context))
    }
}
