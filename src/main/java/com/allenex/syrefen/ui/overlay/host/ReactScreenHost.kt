package com.allenex.syrefen.ui.overlay.host

import android.content.Context
import com.allenex.syrefen.ui.core.services.BackPressHandler

/**
 * The host of a React or web page, as the page sees it: while enabled the page is shown; turning
 * it off closes the page and the screen below it comes back. The page itself is not asked about
 * that back (it is the one closing), so a page whose back closes it does not come round again.
 */
class ReactScreenHost private constructor(private val back: BackPressHandler) {

    var enabled: Boolean = true
        set(value) {
            field = value
            if (!value) back.handleBack(false)
        }

    companion object {

        operator fun get(context: Context) = ReactScreenHost(context.getSystemService("syrefen.activity-service") as BackPressHandler)
    }
}
