/*
 * Backs the request-PIN registration step: it holds the chosen confirmation type, phone and email,
 * resolves a country code, and turns them into a registration call. detectCountry and
 * observeConfirmationTypes both read event settings for the current locale through the mapper
 * classes in this package. The setters must run before register, which reads type, phone and email
 * when subscribed to, sends the request through userApi, and writes the returned attendee id,
 * attendee type and auth method into the shared attendeeModel. countryCodeModel and type are
 * objects passed in and mutated in place, so other holders of them see these changes.
 */
package com.allenex.syrefen.registration.requestpin

import android.content.Context

import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.allenex.syrefen.api.UserApi
import com.allenex.syrefen.api.content.entities.ProfileComponent.ConfirmationType
import com.allenex.syrefen.api.mobile.entities.RegistrationRequest
import com.allenex.syrefen.auth.AuthMethod
import com.allenex.syrefen.country.ui.CountryCode
import com.allenex.syrefen.helpers.CountryCodeResolver
import com.allenex.syrefen.registration.R
import com.allenex.syrefen.registration.RegistrationInfo
import com.allenex.syrefen.registration.RegistrationScopeModel
import com.allenex.syrefen.registration.base.RegModel
import com.allenex.syrefen.registration.common.RegistrationContact
import com.allenex.syrefen.services.update.EventUpdateService
import com.allenex.syrefen.ui.common.utils.PhoneFormatter

import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.internal.functions.Functions

import java.util.concurrent.atomic.AtomicReference

import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * type is an AtomicReference, so each subscription to observeConfirmationType and register reads
 * whatever setConfirmationType stored last.
 */
internal class AuthRequestPinModel constructor(
        private val context: Context,
        id: Long,
        private val countryCodeModel: CountryCode,
        private val name: RegistrationContact,
        private val type: AtomicReference<ConfirmationType>,
        private val attendeeModel: RegistrationScopeModel)
    : RegModel(id), AuthRequestPinContract, KoinComponent {

    /**
     * Koin resolves both services lazily on first access, so they are looked up only when a method
     * that uses them runs.
     */
    private val eventUpdater: EventUpdateService by inject()

    private val userApi: UserApi by inject()

    /**
     * Both stay null until setPhone or setEmail runs; register treats null and empty alike and
     * uses only the one matching the confirmation type.
     */
    private var phone: String? = null
    private var email: String? = null

    /**
     * fromCallable defers the read to subscription time; if the reference holds null, the Maybe
     * completes empty.
     */
    override fun observeConfirmationType(): Maybe<ConfirmationType> =
            Maybe.fromCallable { type.get() }

    override fun detectCountry(): Single<CountryCode> {
        // A code already present in countryCodeModel, set by setCountryCode or by its creator,
        // wins over the settings lookup; a null or empty code falls through to it.
        return if (!countryCodeModel.code.isNullOrEmpty()) {
            Single.just(countryCodeModel)
        } else {
            // Only the first settings emission for the current locale is used; first("RU") also
            // yields "RU" if the stream completes with no item.
            contentInfo
                    .currentLocale(eventId)
                    .flatMap { eventSettingsRepository.getSettingsStream(eventId, it) }
                    .map(CountryCodeMapper.instance)
                    .first("RU")
                    .map { country ->
                        val numericCode = PhoneNumberUtil.getInstance().getCountryCodeForRegion(country)
                        // PhoneNumberUtil maps the region to its dialling code, e.g. "DE" gives
                        // 49; the resulting CountryCode is not stored back into countryCodeModel.
                        val flag = CountryCodeResolver.getFlag(context, country)
                        CountryCode(country, numericCode, flag)
                    }
        }
    }

    /**
     * Copies fields into the shared countryCodeModel instead of replacing it, so detectCountry
     * afterwards returns this choice without reading settings.
     */
    override fun setCountryCode(countryCode: CountryCode) {
        countryCodeModel.code = countryCode.code
        countryCodeModel.phoneCode = countryCode.phoneCode
        countryCodeModel.flag = countryCode.flag
    }

    override fun observeConfirmationTypes(): Observable<Set<ConfirmationType>> {
        // switchMap drops the previous locale's settings stream when the locale changes, so only
        // the latest locale's types are emitted.
        return contentInfo
                .currentLocale(eventId)
                .switchMap { eventSettingsRepository.getSettingsStream(eventId, it) }
                .map(ConfirmationTypesMapper.instance)
    }

    override fun setConfirmationType(type: ConfirmationType) {
        this.type.set(type)
    }

    /**
     * The filter empties the Maybe when the matching contact is null or empty, or the type is
     * neither SMS nor EMAIL; flatMapSingle then fails the returned Single with
     * NoSuchElementException.
     */
    override fun register(): Single<RegistrationInfo> =
            Maybe.fromCallable { type.get() }
                    .filter { type ->
                        when (type) {
                            ConfirmationType.SMS -> !phone.isNullOrEmpty()
                            ConfirmationType.EMAIL -> !email.isNullOrEmpty()
                            else -> false
                        }
                    }
                    .map { type ->
                        when (type) {
                            ConfirmationType.SMS -> {
                                if (phone.isNullOrEmpty()) {
                                    throw IllegalStateException("Phone cannot be empty")
                                }

                                // SMS sends the phone with a null email, EMAIL the reverse; the
                                // success handler below picks the attendee type from whichever one
                                // is non-null.
                                RegistrationRequest(
                                        eventId,
                                        name.firstName,
                                        name.lastName,
                                        phone,
                                        null,
                                        attendeeModel.attendeeId
                                )
                            }
                            ConfirmationType.EMAIL -> {
                                if (email.isNullOrEmpty()) {
                                    throw IllegalStateException("Email cannot be empty")
                                }

                                RegistrationRequest(
                                        eventId,
                                        name.firstName,
                                        name.lastName,
                                        null,
                                        email,
                                        attendeeModel.attendeeId
                                )
                            }
                            else -> throw IllegalStateException("Unsupported confirmation type " + type)
                        }
                    }
                    .flatMapSingle { request ->
                        userApi.register(request)
                                .doOnSuccess { response ->
                                    attendeeModel.attendeeId = response.attendeeId
                                    // A method already at USER_FOUND becomes its _WITH_ variant,
                                    // e.g. USER_FOUND with a phone request becomes
                                    // USER_FOUND_WITH_PHONE; any other method is replaced by PHONE
                                    // or EMAIL.
                                    if (request.phone != null) {
                                        attendeeModel.attendeeType = RegistrationScopeModel.AttendeeType.PHONE
                                        if (attendeeModel.authMethod == AuthMethod.USER_FOUND) {
                                            attendeeModel.authMethod = AuthMethod.USER_FOUND_WITH_PHONE
                                        } else {
                                            attendeeModel.authMethod = AuthMethod.PHONE
                                        }
                                    } else if (request.email != null) {
                                        attendeeModel.attendeeType = RegistrationScopeModel.AttendeeType.EMAIL
                                        if (attendeeModel.authMethod == AuthMethod.USER_FOUND) {
                                            attendeeModel.authMethod = AuthMethod.USER_FOUND_WITH_EMAIL
                                        } else {
                                            attendeeModel.authMethod = AuthMethod.EMAIL
                                        }
                                    }
                                }
                                .doOnSuccess {
                                    // Refresh the event in the background; errors are ignored.
                                    eventUpdater
                                            .update(request.eventId)
                                            .subscribe(Functions.EMPTY_ACTION, Functions.emptyConsumer())
                                }
                                .map { response -> RegistrationInfo(request, response) }
                    }

    /**
     * Written straight to the shared attendeeModel; register does not read it.
     */
    override fun setContactInformation(contactInformation: String) {
        attendeeModel.contactInformation = contactInformation
    }

    /**
     * Only stored; emptiness is checked when register is subscribed to, not here.
     */
    override fun setPhone(phone: String) {
        this.phone = phone
    }

    override fun setEmail(email: String) {
        this.email = email
    }

    /**
     * Splits typed text into a country code with flag and the national digits; any parse failure
     * falls back to a default instead of propagating.
     */
    override fun parsePhone(value: CharSequence): ParsedPhone {
        val num = PhoneFormatter.normalize(value.toString())


        return try {
            // With no default region, the normalized text parses only in international form with a
            // leading plus, e.g. "+49 30 123456" gives region "DE", code 49 and national number
            // "30123456".
            val phoneNumber = PhoneNumberUtil.getInstance().parse(num, null)
            val iso = PhoneNumberUtil.getInstance().getRegionCodeForNumber(phoneNumber)
            val numericCode = phoneNumber.countryCode
            val flag = CountryCodeResolver.getFlag(context, iso)
            val code = CountryCode(iso, numericCode, flag)
            val nationalNumber = phoneNumber.nationalNumber.toString()
            ParsedPhone(code, nationalNumber)
        } catch (e: Throwable) {
            // Unparsable number: default flag, keep only digits and dots.
            val code = CountryCode("", null, R.drawable.icon_country_default)

            // If num is null, the national number stays null; otherwise e.g. "12-34.5" becomes
            // "1234.5".
            val nationalNumber = num?.replace("[^\\d.]".toRegex(), "")

            ParsedPhone(code, nationalNumber)
        }
    }
}
