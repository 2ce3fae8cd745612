/*
 * The layout calls this presenter to detect the country and to list and keep the confirmation
 * type. On Send, it builds the contact from the typed text and registers the attendee. The
 * registration status then picks the enter-PIN screen, a pending dialog or a declined error.
 * Requests run on the io scheduler and answer on the main thread. Detach clears them and drops the
 * view.
 */
package com.allenex.syrefen.registration.requestpin

import android.content.Context
import com.allenex.syrefen.api.content.entities.ProfileComponent.ConfirmationType
import com.allenex.syrefen.api.mobile.entities.RegistrationStatus
import com.allenex.syrefen.country.ui.CountryCode
import com.allenex.syrefen.logging.Logger
import com.allenex.syrefen.registration.R
import com.allenex.syrefen.ui.common.utils.PhoneFormatter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

interface RequestPinView {

    fun showCountry(code: CountryCode)

    fun showConfirmationTypes(types: Set<ConfirmationType>)

    fun showConfirmationType(type: ConfirmationType)

    fun showLoading(loading: Boolean)

    fun showError(message: CharSequence)

    fun showSignupPending()
}

/**
 * The PIN goes by SMS to the phone (the chosen country's code before the number, unless the
 * number is typed with its own "+" code) or by e-mail; the attendee is registered first, and a
 * sign-up awaiting approval or a declined one ends here.
 */
class RequestPinPresenter(
    private val context: Context,
    private val model: AuthRequestPinContract,
    private val router: AuthRequestPinRouter
) {

    /**
     * Null while detached; every later call to the view uses ?. so it is skipped when no view is
     * attached.
     */
    private var view: RequestPinView? = null
    /**
     * Set only from detectCountry's result. Until that arrives, or if it fails, a number typed
     * without "+" is sent without any code.
     */
    private var country: CountryCode? = null
    /**
     * Null until the first type is selected; Send does nothing while it is null.
     */
    private var type: ConfirmationType? = null
    private val disposables = CompositeDisposable()

    fun attach(view: RequestPinView) {
        this.view = view
        disposables.add(model.detectCountry()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ country = it; view.showCountry(it) }, { Logger.error("RequestPin", "Unable to detect the country", it) }))
        // Each emission shows the offered types and re-selects one. An empty set selects nothing
        // and leaves type as it was.
        disposables.add(model.observeConfirmationTypes()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ types ->
                view.showConfirmationTypes(types)
                // The type chosen before stays while the event still offers it.
                onConfirmationTypeSelected(type?.takeIf { it in types } ?: types.firstOrNull() ?: return@subscribe)
            }, { Logger.error("RequestPin", "Unable to load the confirmation types", it) }))
    }

    fun detach() {
        disposables.clear()
        view = null
    }

    /**
     * Called both by the radio buttons and after each types emission. It keeps the field, the
     * model and the view in step.
     */
    fun onConfirmationTypeSelected(type: ConfirmationType) {
        this.type = type
        model.setConfirmationType(type)
        view?.showConfirmationType(type)
    }

    fun onCountryClicked() = router.showCountrySelector()

    fun onSendClicked(value: String) {
        // A null contact returns without calling register and without showing anything. This
        // happens when no type is chosen, the e-mail is blank after trimming or the phone cannot
        // be normalized.
        val contact = when (type) {
            ConfirmationType.SMS -> phoneOf(value)?.also { model.setPhone(it) }
            ConfirmationType.EMAIL -> value.trim().takeIf { it.isNotEmpty() }?.also { model.setEmail(it) }
            null -> null
        } ?: return
        model.setContactInformation(contact)

        disposables.add(model.register()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { view?.showLoading(true) }
            .doFinally { view?.showLoading(false) }
            .subscribe({ info ->
                // A PIN is sent only to an attendee the event has accepted.
                when (info.response.status) {
                    // A pending status shows the dialog. DECLINED shows the declined message. Any
                    // other status opens enter-PIN.
                    RegistrationStatus.PREMODERATION -> view?.showSignupPending()
                    RegistrationStatus.DECLINED -> view?.showError(context.getString(R.string.quickstart_error_declined))
                    else -> router.openEnterPin()
                }
            }, { error ->
                Logger.error("RequestPin", "Unable to register", error)
                // Every failure shows the generic API message; the details only go to the log.
                view?.showError(context.getString(R.string.error_api))
            }))
    }

    /**
     * "+49 151 …" keeps its own country (and shows it); "151 …" gets the chosen country's code.
     */
    private fun phoneOf(value: String): String? {
        // A null result from the formatter ends phoneOf with null, so Send does nothing.
        val typed = PhoneFormatter.normalize(value) ?: return null
        if (typed.startsWith("+")) {
            val parsed = model.parsePhone(typed)
            // A "+" number whose country has no phoneCode is returned as typed, and the shown
            // country does not change.
            if (parsed.code.phoneCode != null) {
                model.setCountryCode(parsed.code)
                view?.showCountry(parsed.code)
                // Example: if "+49 151 2345" parses to country 49 with the national number
                // "1512345", the result is "+491512345", and the model and the view switch to that
                // country.
                return "+${parsed.code.phoneCode}${parsed.nationalNumber}"
            }
            return typed
        }
        val code = country?.phoneCode ?: return typed
        // Example: with a detected phoneCode of 7, typing "9161234567" gives "+79161234567".
        return "+$code$typed"
    }

    /**
     * Skip closes the flow through the router, while exit leaves through the router's exit.
     */
    fun onSkipClicked() = router.close()

    fun onExitClicked() = router.exit()
}
