package com.allenex.syrefen.ui.splash

import android.content.Context
import com.allenex.syrefen.ui.EventsKey
import com.allenex.syrefen.ui.PrivacyPolicyKey
import com.allenex.syrefen.ui.menu.MenuKey
import flow.Direction
import flow.Flow

/**
 * Leaves the splash for the screen its action names; the splash is not kept in the history.
 */
class SplashRouter(private val context: Context) {

    fun showPolicy() = Flow.get(context).replaceHistory(PrivacyPolicyKey(), Direction.REPLACE)

    fun showEvents() = Flow.get(context).replaceHistory(EventsKey(), Direction.REPLACE)

    fun showMenu() = Flow.get(context).replaceHistory(MenuKey(), Direction.REPLACE)
}
