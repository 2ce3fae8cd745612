/*
 * Declares one entry point that builds the Enter PIN view from the event id, the auth source, the
 * toolbar presenter, an optional registration scope model and both routers.
 */
package com.allenex.syrefen.registration.enterpin

import android.content.Context
import android.view.View
import com.allenex.syrefen.auth.AuthSource
import com.allenex.syrefen.registration.RegistrationScopeModel
import com.allenex.syrefen.registration.common.RegistrationNavigation
import com.allenex.syrefen.registration.common.ToolbarPresenter

/**
 * Creates the Enter PIN screen.
 */
interface ViewFactory {

    fun createView(context: Context,
                   eventId: Long,
                   source: AuthSource,
                   toolbarPresenter: ToolbarPresenter,
                   model: RegistrationScopeModel?,
                   authRouter: RegistrationNavigation,
                   router: EnterPinRouter): View
}
