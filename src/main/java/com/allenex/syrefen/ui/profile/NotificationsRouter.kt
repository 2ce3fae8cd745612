/*
 * Lets the notifications screen close itself through the main activity's back-press handling, just
 * as pressing Back would.
 */
package com.allenex.syrefen.ui.profile

import android.content.Context
import com.allenex.syrefen.profile.ui.notifications.NotificationsNavigator
import com.allenex.syrefen.ui.MainActivity

internal class NotificationsRouter(private val context: Context) : NotificationsNavigator {

    override fun close() {
        MainActivity.get(context).onBackPressed()
    }
}
