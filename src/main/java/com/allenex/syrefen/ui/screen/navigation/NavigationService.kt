package com.allenex.syrefen.ui.screen.navigation

import android.content.Context

/**
 * Navigation the screens ask of the activity that hosts them. The activity answers the
 * "syrefen.navigation-service" system service with itself.
 */
interface NavigationService {

    fun onBackPressed()

    /**
     * Shows the event's menu.
     */
    fun openMenu()

    /**
     * While disabled, back presses are ignored.
     */
    fun setNavigationEnabled(enabled: Boolean)

    companion object {

        fun from(context: Context): NavigationService =
                context.getSystemService("syrefen.navigation-service") as NavigationService
    }
}
