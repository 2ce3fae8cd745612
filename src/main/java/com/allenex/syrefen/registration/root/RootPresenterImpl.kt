/*
 * Drives the login-or-signup screen. On bind it subscribes to the model's registration texts and
 * profile settings, delivers both to the view on the main thread, and keeps the subscriptions
 * until detach. Login and signup clicks are tracked and then routed; back presses are only
 * tracked.
 */
package com.allenex.syrefen.registration.root

import com.allenex.syrefen.api.content.entities.EventStrings
import com.allenex.syrefen.api.content.entities.ProfileComponent
import com.allenex.syrefen.logging.Logger
import com.allenex.syrefen.registration.R
import com.allenex.syrefen.registration.base.BasePresenter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

/** Presenter for the 'got an id?' screen. */
internal class RootPresenterImpl(private val model: RootModel, private val router: RootRouter)
    : BasePresenter(model, router), RootPresenter {

    /**
     * Holds the subscriptions from bind; clear in detach disposes them but leaves the container
     * usable, so a later bind can add to it again.
     */
    private val disposables = CompositeDisposable()

    override fun bind(view: RootView) {
        // An error ends this stream and is only logged, so the texts are not updated again until
        // the next bind.
        val infoSubscription = model.getRegistrationInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(RegistrationInfoConsumer(view), ErrorLogger)

        disposables.add(infoSubscription)

        val profileSubscription = model.profileComponent()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(LoginButtonBinder(view))

        disposables.add(profileSubscription)
    }

    override fun onSignupClicked() {
        model.tracker().trackSignupClick()
        router.openSignup()
    }

    override fun onLoginClicked() {
        model.tracker().trackLoginClick()
        router.openLogin()
    }

    /**
     * Tracks the press and returns false, leaving the press unhandled here.
     */
    override fun onBackPressed(): Boolean {
        model.tracker().trackBackPress()
        return false
    }

    override fun detach() {
        disposables.clear()
    }

    private class RegistrationInfoConsumer internal constructor(private val view: RootView) : Consumer<EventStrings.RegistrationInfo> {
        @Throws(Exception::class)
        override fun accept(registrationInfo: EventStrings.RegistrationInfo) {
            bindRegistrationInfo(registrationInfo)
        }

        private fun bindRegistrationInfo(registrationInfo: EventStrings.RegistrationInfo) {
            val title = registrationInfo.title
            val description = registrationInfo.description

            // Falls back to the built-in texts only when both are null; if just one is set, the
            // other is passed as null, which empties that TextView.
            if (title == null && description == null) {
                view.setDefaultTexts()
            } else {
                view.setTitleAndDescription(title, description)
            }
        }
    }

    private object ErrorLogger : Consumer<Throwable> {
        @Throws(Exception::class)
        override fun accept(rgx: Throwable) {
            // Logs only the message; the stack trace is not passed on.
            Logger.logFormat("RegInfo", "Unable to display customized text: %s", rgx.localizedMessage)
        }
    }

    private class LoginButtonBinder internal constructor(private val view: RootView) : Consumer<ProfileComponent> {
        @Throws(Exception::class)
        override fun accept(profileComponent: ProfileComponent) {
            bindProfile(profileComponent)
        }

        private fun bindProfile(profileComponent: ProfileComponent) {
            val profileSettings = profileComponent.settings
            // Missing settings or a null flag count as not using an ID.
            val idUsed = profileSettings?.isIdUsed ?: false

            view.setRegisterButtonVisible(!idUsed)
            // For example, idUsed = true hides signup and titles the login button
            // auth_root_signin_with_id; false shows signup with auth_root_signin.
            view.setLoginButtonTitle(if (idUsed) R.string.auth_root_signin_with_id else R.string.auth_root_signin)
        }
    }
}
