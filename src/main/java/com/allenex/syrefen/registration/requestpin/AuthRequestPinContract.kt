/*
 * RequestPinPresenter drives this contract. The setters store the confirmation type, the phone or
 * e-mail and the contact string, and register() runs after them. parsePhone splits a number typed
 * with "+" so the presenter can switch to that number's country.
 */
package com.allenex.syrefen.registration.requestpin

import com.allenex.syrefen.api.content.entities.ProfileComponent.ConfirmationType
import com.allenex.syrefen.country.ui.CountryCode
import com.allenex.syrefen.registration.RegistrationInfo
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single

/**
 * Model of the request-PIN screen: where the PIN goes (phone or e-mail) and the registration.
 */
interface AuthRequestPinContract {

    /**
     * A Maybe, so it can complete without any type.
     */
    fun observeConfirmationType(): Maybe<ConfirmationType>

    fun detectCountry(): Single<CountryCode>

    fun setCountryCode(countryCode: CountryCode)

    /**
     * Emits the set of types the event offers, possibly more than once. The presenter re-applies
     * the selection on each emission.
     */
    fun observeConfirmationTypes(): Observable<Set<ConfirmationType>>

    fun setConfirmationType(type: ConfirmationType)

    fun register(): Single<RegistrationInfo>

    fun setContactInformation(contactInformation: String)

    fun setPhone(phone: String)

    fun setEmail(email: String)

    fun parsePhone(value: CharSequence): ParsedPhone
}
