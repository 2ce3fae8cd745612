package com.allenex.syrefen.ui.splash

object Splash {

    /**
     * Where the splash goes. When the old event database was found and removed, the user is told
     * with a security alert first.
     */
    class Action(val route: Route, val removeEventDatabase: Boolean) {

        val alert: Boolean get() = removeEventDatabase

        enum class Route {
            POLICY,
            EVENTS,
            MENU,
            REGISTRATION
        }
    }
}
