/*
 * Answers web callbacks: openMenu resets Flow navigation to the menu screen, and close disables
 * the React screen host tied to the context.
 */
package com.allenex.syrefen.ui

import android.content.Context
import com.allenex.syrefen.ui.overlay.host.ReactScreenHost
import com.allenex.syrefen.ui.menu.MenuKey
import com.allenex.syrefen.web.WebCallbacks
import flow.Flow

internal class WebNavigator(private val context: Context, eventId: Long) : WebCallbacks {

    override fun openMenu() {
        MenuKey.resetToMenu(Flow.get(context))
    }

    override fun close() {
        ReactScreenHost[context].enabled = false
    }
}
