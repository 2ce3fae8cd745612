package com.allenex.syrefen.registration.quckstart

import com.allenex.syrefen.registration.base.RegRouter

/**
 * Where the quickstart screen leads besides the sign-in itself.
 */
interface QuickstartNavigator : RegRouter {

    /**
     * Signs in as someone else, from the auth root.
     */
    fun openSignIn()
}
