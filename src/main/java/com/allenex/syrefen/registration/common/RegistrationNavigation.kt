/*
 * Declares how a sign-in's registration screens close, finish authorization for a source, or open
 * personal info or welcome.
 */
package com.allenex.syrefen.registration.common

import com.allenex.syrefen.auth.AuthMethod
import com.allenex.syrefen.auth.AuthSource

interface RegistrationNavigation {

    fun close()

    fun onAuthorized(source: AuthSource, method: AuthMethod?)

    fun openPersonalInfo(completeOnboarding: Boolean)

    fun openWelcome()
}
