/*
 * Handles the personal-info screen's navigation: it moves on to the welcome screen, closes by
 * turning off navigation, or resets to the menu.
 */
package com.allenex.syrefen.ui.profile

import android.content.Context
import com.allenex.syrefen.profile.ui.info.PersonalInfoRouter
import com.allenex.syrefen.ui.MainActivity
import com.allenex.syrefen.ui.menu.MenuKey
import com.allenex.syrefen.ui.registration.WelcomeKey
import flow.Direction
import flow.Flow

internal class ProfileInfoRouter(
    private val context: Context,
    private val eventId: Long
) : PersonalInfoRouter {

    override fun showWelcome() {
        // replaceTop swaps the current screen for the welcome screen instead of stacking it on
        // top, so Back does not come back here.
        Flow.get(context).replaceTop(WelcomeKey(eventId), Direction.FORWARD)
    }

    override fun close() {
        MainActivity.get(context).setNavigationEnabled(false)
    }

    override fun closeToMenu() {
        MenuKey.resetToMenu(Flow.get(context))
    }
}
