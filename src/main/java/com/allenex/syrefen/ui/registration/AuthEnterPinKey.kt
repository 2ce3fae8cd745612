/*
 * A parcelable screen key for the PIN entry step. Only info is parcelled; the view and toolbar
 * factories come lazily from Koin. createView pulls the shared registration scope from Flow, so
 * the attendee and contact chosen in earlier steps reach this screen. Its router sends someone who
 * wants to sign up instead to the select-method step with the same info.
 */
package com.allenex.syrefen.ui.registration

import android.content.Context
import android.view.View
import com.allenex.syrefen.registration.RegistrationScopeModel
import com.allenex.syrefen.registration.common.RegistrationInfo2
import com.allenex.syrefen.registration.common.ToolbarFactory
import com.allenex.syrefen.registration.enterpin.EnterPinRouter
import com.allenex.syrefen.registration.enterpin.ViewFactory
import com.allenex.syrefen.services.navigation.ViewKey
import flow.Flow
import kotlinx.android.parcel.IgnoredOnParcel
import kotlinx.android.parcel.Parcelize
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * Signs in with the PIN sent to the contact kept in the registration scope.
 */
@Parcelize
data class AuthEnterPinKey(private val info: RegistrationInfo2) : ViewKey, KoinComponent {

    @IgnoredOnParcel
    private val viewFactory by inject<ViewFactory>()

    @IgnoredOnParcel
    private val toolbarFactory by inject<ToolbarFactory>()

    override fun createView(context: Context): View = viewFactory.createView(
            context,
            info.eventId,
            info.source,
            toolbarFactory(context, info.eventId, info),
            Flow.getService<RegistrationScopeModel>(RegistrationService.REGISTRATION_SCOPE, context),
            RegistrationNavigator(context, info),
            object : EnterPinRouter {
                override fun openSignup() = Flow.get(context).set(AuthSelectMethodKey(info))
            }
    )
}
