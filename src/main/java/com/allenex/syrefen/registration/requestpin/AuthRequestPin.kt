package com.allenex.syrefen.registration.requestpin

import android.content.Context
import android.view.View
import com.allenex.syrefen.api.content.entities.ProfileComponent.ConfirmationType
import com.allenex.syrefen.country.ui.CountryCode
import com.allenex.syrefen.registration.RegistrationScopeModel
import com.allenex.syrefen.registration.base.RegRouter
import com.allenex.syrefen.registration.common.RegistrationContact
import com.allenex.syrefen.registration.common.ToolbarPresenter
import java.util.concurrent.atomic.AtomicReference

/**
 * The request-PIN screen: the attendee's phone (with its country) or e-mail, where the PIN is sent
 * once registered.
 */
object AuthRequestPin {

    interface ViewFactory {

        /**
         * [countryCode] is the one the country selector writes to; [scope] keeps the attendee for
         * the enter-PIN screen.
         */
        fun create(
            context: Context,
            eventId: Long,
            toolbar: ToolbarPresenter,
            countryCode: CountryCode,
            scope: RegistrationScopeModel,
            name: RegistrationContact,
            router: AuthRequestPinRouter
        ): View
    }
}

interface AuthRequestPinRouter : RegRouter {

    fun showCountrySelector()

    fun openEnterPin()
}

internal class DefaultRequestPinViewFactory : AuthRequestPin.ViewFactory {

    override fun create(
        context: Context,
        eventId: Long,
        toolbar: ToolbarPresenter,
        countryCode: CountryCode,
        scope: RegistrationScopeModel,
        name: RegistrationContact,
        router: AuthRequestPinRouter
    ): View {
        val model = AuthRequestPinModel(context, eventId, countryCode, name, AtomicReference<ConfirmationType>(), scope)
        return RequestPinLayout(context, RequestPinPresenter(context, model, router)).apply { setToolbarPresenter(toolbar) }
    }
}
