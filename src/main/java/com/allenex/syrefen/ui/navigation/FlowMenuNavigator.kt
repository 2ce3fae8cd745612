/*
 * Returns to the menu by handing the Flow instance found through the context to
 * MenuKey.resetToMenu.
 */
package com.allenex.syrefen.ui.navigation

import android.content.Context
import com.syrefen.pager.Router
import com.allenex.syrefen.ui.menu.MenuKey
import flow.Flow

/**
 * A navigator based on Flow.
 */
open class FlowMenuNavigator(private val context: Context) : Router {

    override fun navigateToMenu() = MenuKey.resetToMenu(Flow.get(context))
}
