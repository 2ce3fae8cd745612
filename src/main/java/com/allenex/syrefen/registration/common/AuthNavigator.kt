package com.allenex.syrefen.registration.common

import com.allenex.syrefen.auth.AuthMethod
import com.allenex.syrefen.auth.AuthSource

/**
 * Leaves the registration screens of one sign-in, which started from source.
 */
class AuthNavigator(private val source: AuthSource, private val authRouter: RegistrationNavigation) {

    fun onAuthorized(method: AuthMethod?) = authRouter.onAuthorized(source, method)

    fun close() = authRouter.close()
}
