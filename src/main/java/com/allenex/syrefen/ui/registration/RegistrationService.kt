package com.allenex.syrefen.ui.registration

import android.os.Bundle
import com.allenex.syrefen.registration.RegistrationScopeModel
import com.allenex.syrefen.ui.core.SavedStateServices
import flow.Services

/**
 * Holds what the registration screens of one sign-in share: the attendee found or registered and
 * how the PIN reaches them. It goes into MainActivity's saved state and comes back when the
 * activity is recreated. Screens read it with `Flow.getService(REGISTRATION_SCOPE, context)`.
 */
class RegistrationService : SavedStateServices() {

    private val scope = RegistrationScopeModel()

    override fun bindServices(services: Services.Binder) {
        services.bind(REGISTRATION_SCOPE, scope)
    }

    override fun saveState(outState: Bundle) {
        outState.putParcelable(REGISTRATION_SCOPE, scope)
    }

    override fun restoreState(savedState: Bundle) {
        savedState.getParcelable<RegistrationScopeModel>(REGISTRATION_SCOPE)?.let {
            scope.attendeeId = it.attendeeId
            scope.attendeeType = it.attendeeType
            scope.authMethod = it.authMethod
            scope.contactInformation = it.contactInformation
        }
    }

    companion object {
        const val REGISTRATION_SCOPE = "registration-scope"
    }
}
