/*
 * Adds signup and login destinations to RegRouter's shared routes.
 */
package com.allenex.syrefen.registration.root

import com.allenex.syrefen.registration.base.RegRouter

interface RootRouter : RegRouter {

    fun openSignup()

    fun openLogin()
}
