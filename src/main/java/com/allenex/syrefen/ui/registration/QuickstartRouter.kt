package com.allenex.syrefen.ui.registration

import android.content.Context
import com.allenex.syrefen.registration.common.RegistrationInfo2
import com.allenex.syrefen.registration.quckstart.QuickstartNavigator
import flow.Direction

/**
 * The quickstart's other ways: someone else signs in from the auth root of the same sign-in; skip
 * and exit as on every registration screen.
 */
internal class QuickstartRouter(context: Context, info: RegistrationInfo2) : RegistrationCallbacks(context, info), QuickstartNavigator {

    override fun openSignIn() = flow().replaceTop(AuthRootKey(info), Direction.REPLACE)
}
