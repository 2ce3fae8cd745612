package com.allenex.syrefen.ui.screen.navigation

import android.app.Activity
import android.content.Context

/**
 * The activity that hosts the screens, found through the "syrefen.activity-service" system
 * service.
 */
interface NavigationHost {

    val activity: Activity

    companion object {

        fun from(context: Context): NavigationHost =
                context.getSystemService("syrefen.activity-service") as NavigationHost
    }
}
