/*
 * Drives the Enter PIN screen. Attach configures the screen from the model and subscribes to the
 * PIN input. A complete PIN triggers a login unless entry is blocked, and each outcome becomes
 * navigation or an error on the screen. Login and resend run on the io scheduler, report on the
 * main thread and share one CompositeDisposable. Detach clears it and drops the screen, so any
 * callback still pending finds no screen and does nothing.
 */
package com.allenex.syrefen.registration.enterpin

import android.content.Context
import com.allenex.syrefen.auth.service.AuthError
import com.allenex.syrefen.auth.service.AuthException
import com.allenex.syrefen.registration.R
import com.allenex.syrefen.registration.common.AuthNavigator
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Signs in as soon as the whole PIN is typed. A refused PIN is cleared and the server's message is
 * shown; too many refused PINs block the entry for a while.
 */
internal class AuthEnterPinPresenter(
    private val context: Context,
    private val model: AuthEnterPinModel,
    private val router: EnterPinRouter,
    private val navigator: AuthNavigator
) : EnterPinPresenter {

    /**
     * Null before attach and after detach, so every callback reads it as nullable.
     */
    private var screen: EnterPinScreen? = null

    /**
     * Cleared rather than disposed on detach, so the presenter can be attached again and still add
     * new work.
     */
    private val disposables = CompositeDisposable()

    override fun attach(screen: EnterPinScreen) {
        this.screen = screen

        val pinLength = model.pinLength
        screen.setPinLength(pinLength)
        screen.setDescription(model.contactInformation)
        // Resend and sign-up are exclusive. With an attendee id in scope the resend button shows;
        // without one, the sign-up button shows.
        screen.setSendPinButtonVisible(model.canResendPin)
        screen.setResendButtonText(R.string.auth_enter_pin_resend)
        screen.setRegisterButtonTitle(R.string.auth_enter_pin_signup)
        screen.setRegisterButtonVisible(!model.canResendPin)

        // The relay emits the PIN padded with spaces, so a PIN is complete when no space is left.
        disposables.add(screen.inputRelay
            .filter { it.length == pinLength && !it.contains(' ') }
            .subscribe { login(it) })
    }

    override fun detach() {
        disposables.clear()
        screen = null
    }

    private fun login(pin: String) {
        // Checked before calling the server, so a blocked entry never sends the PIN; the typed
        // digits are cleared and the remaining time is shown.
        val blockMillis = model.loginBlockMillis()
        if (blockMillis > 0) {
            screen?.clearPin()
            screen?.showLoginBlocked(blockMillis)
            return
        }

        disposables.add(model.login(pin)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { screen?.showLoading() }
            .doFinally { screen?.hideLoading() }
            .subscribe({ navigator.onAuthorized(model.authMethod) }, ::showLoginError))
    }

    private fun showLoginError(error: Throwable) {
        val screen = screen ?: return
        screen.clearPin()

        // Read again after the failure, because a refused PIN may have just started the block, and
        // a block takes precedence over any error message.
        val blockMillis = model.loginBlockMillis()
        when {
            blockMillis > 0 -> screen.showLoginBlocked(blockMillis)
            error is AuthException && error.error.type == AuthError.Type.MODERATION -> screen.showSignupPending()
            else -> screen.showErrorDialog(messageOf(error)) { screen.focusPin() }
        }
    }

    /**
     * A message error shows its text and a code error shows its string resource. Any other failure
     * falls back to the throwable's message, then to the generic API error.
     */
    private fun messageOf(error: Throwable): CharSequence = when (val authError = (error as? AuthException)?.error) {
        is AuthError.MessageError -> authError.message
        is AuthError.CodeError -> context.getString(authError.codeStringId)
        else -> error.message ?: context.getString(R.string.error_api)
    }

    /**
     * Disables the button, sends the PIN, then counts down. intervalRange emits 0 to 60, one per
     * second starting at once, mapped to 60 down to 0 on the label. Completion re-enables the
     * button about 60 seconds after the send. A failed send re-enables it at once and shows the
     * error.
     */
    override fun onResendClicked() {
        disposables.add(model.resendPin()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { screen?.setSendPinButtonEnabled(false) }
            .flatMapObservable {
                // The PIN can be asked for again once the countdown ends.
                Observable.intervalRange(0, RESEND_DELAY_SECONDS + 1, 0, 1, TimeUnit.SECONDS)
                    .map { RESEND_DELAY_SECONDS - it }
                    .observeOn(AndroidSchedulers.mainThread())
            }
            .subscribe({ seconds ->
                screen?.setResendButtonText(R.string.auth_enter_pin_resend_in, seconds)
            }, { error ->
                screen?.setSendPinButtonEnabled(true)
                // No action is passed here, unlike the login error, so closing the dialog does not
                // refocus the PIN.
                screen?.showErrorDialog(messageOf(error))
            }, {
                screen?.setResendButtonText(R.string.auth_enter_pin_resend)
                screen?.setSendPinButtonEnabled(true)
            }))
    }

    override fun onSignupClicked() = router.openSignup()

    override fun onSkipClicked() = navigator.close()

    /**
     * Returning false leaves the back press to the caller's default handling.
     */
    override fun onBackPressed(): Boolean = false

    companion object {
        private const val RESEND_DELAY_SECONDS = 60L
    }
}
