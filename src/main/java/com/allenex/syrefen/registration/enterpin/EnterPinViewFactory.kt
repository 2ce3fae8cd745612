/*
 * Builds an EnterPinView and wires it to an AuthEnterPinPresenter made from the given context, a
 * model built from the event id, scope model and auth source, the router, and an AuthNavigator
 * over the registration navigation. The toolbar presenter is handed to the view's toolbar.
 */
package com.allenex.syrefen.registration.enterpin

import android.content.Context
import android.view.View
import com.allenex.syrefen.auth.AuthSource
import com.allenex.syrefen.registration.RegistrationScopeModel
import com.allenex.syrefen.registration.common.AuthNavigator
import com.allenex.syrefen.registration.common.RegistrationNavigation
import com.allenex.syrefen.registration.common.ToolbarPresenter

/**
 * Supports creating Enter PIN screen.
 */
class EnterPinViewFactory : ViewFactory {

    override fun createView(context: Context,
                            eventId: Long,
                            source: AuthSource,
                            toolbarPresenter: ToolbarPresenter,
                            model: RegistrationScopeModel?,
                            authRouter: RegistrationNavigation,
                            router: EnterPinRouter): View {
        // The presenter is assigned inside apply, before the view is returned and can be attached,
        // which satisfies the view's lateinit requirement.
        return EnterPinView(context).apply {
            presenter = AuthEnterPinPresenter(
                context,
                AuthEnterPinModel(eventId, model, source),
                router,
                AuthNavigator(source, authRouter)
            )
            setToolbarPresenter(toolbarPresenter)
        }
    }
}
