/*
 * A parcelable key for the step that sends a PIN to a phone number or e-mail for the contact named
 * earlier. Only info and name are parcelled; the factories come lazily from Koin. createView
 * gathers the shared country code and registration scope from Flow services. It hands routing to
 * RequestPinCallbacks, which opens the country picker or moves on to PIN entry.
 */
package com.allenex.syrefen.ui.registration

import android.content.Context
import android.view.View
import com.allenex.syrefen.country.ui.CountryCode
import com.allenex.syrefen.country.ui.selection.CountrySelection
import com.allenex.syrefen.registration.RegistrationScopeModel
import com.allenex.syrefen.registration.common.RegistrationContact
import com.allenex.syrefen.registration.common.RegistrationInfo2
import com.allenex.syrefen.registration.common.ToolbarFactory
import com.allenex.syrefen.registration.requestpin.AuthRequestPin
import com.allenex.syrefen.registration.requestpin.AuthRequestPinRouter
import com.allenex.syrefen.services.navigation.ViewKey
import com.allenex.syrefen.ui.CommonService
import com.allenex.syrefen.ui.CountrySelectorKey
import flow.Flow
import kotlinx.android.parcel.IgnoredOnParcel
import kotlinx.android.parcel.Parcelize
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * Registers [name] and sends the PIN to the phone or e-mail entered here.
 */
@Parcelize
data class AuthRequestPinKey(private val info: RegistrationInfo2, private val name: RegistrationContact) : ViewKey, KoinComponent {

    @IgnoredOnParcel
    private val viewFactory by inject<AuthRequestPin.ViewFactory>()

    @IgnoredOnParcel
    private val toolbarFactory by inject<ToolbarFactory>()

    override fun createView(context: Context): View = viewFactory.create(
            context,
            info.eventId,
            toolbarFactory(context, info.eventId, info),
            Flow.getService<CountryCode>(CommonService.COUNTRY_CODE_SCOPE, context)!!,
            Flow.getService<RegistrationScopeModel>(RegistrationService.REGISTRATION_SCOPE, context)!!,
            name,
            RequestPinCallbacks(context, info)
    )

    private class RequestPinCallbacks(context: Context, info: RegistrationInfo2) : RegistrationCallbacks(context, info), AuthRequestPinRouter {

        override fun showCountrySelector() = flow().set(CountrySelectorKey(CountrySelection()))

        // Passes info on unchanged, unlike the root and select-method steps, which pass next.
        override fun openEnterPin() = flow().set(AuthEnterPinKey(info))
    }
}
