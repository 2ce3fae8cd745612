package com.allenex.syrefen.registration.root

import com.allenex.syrefen.api.content.entities.EventStrings
import com.allenex.syrefen.api.content.entities.ProfileComponent
import com.allenex.syrefen.logging.Logger
import com.allenex.syrefen.registration.R
import com.allenex.syrefen.registration.base.BasePresenter

import io.reactivex.a0.g_2

/** Presenter for the 'got an id?' screen. */
internal class RootPresenterImpl(private val model: RootModel, private val router: RootRouter)
    : BasePresenter(model, router), RootPresenter {

    /**
     * Holds the subscriptions made in bind; detach releases them all through this one container.
     */
    private val disposables = io.reactivex.disposables.a()

    /**
     * Runs on every attach to a window, adding two subscriptions each time, so detach must run
     * between attaches.
     */
    override fun bind(view: RootView) {
        val infoSubscription = model.getRegistrationInfo()
                .a(io.reactivex.z.c.a.a())
                .a(RegistrationInfoConsumer(view), ErrorLogger)

        disposables.b(infoSubscription)

        val profileSubscription = model.profileComponent()
                .a(io.reactivex.z.c.a.a())
                .c(LoginButtonBinder(view))

        disposables.b(profileSubscription)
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
     * The press is tracked, and the result is always false.
     */
    override fun onBackPressed(): Boolean {
        model.tracker().trackBackPress()
        return false
    }

    override fun detach() {
        disposables.a()
    }

    private class RegistrationInfoConsumer internal constructor(private val view: RootView) : g_2<EventStrings.RegistrationInfo> {
        @Throws(Exception::class)
        override fun a(registrationInfo: EventStrings.RegistrationInfo) {
            bindRegistrationInfo(registrationInfo)
        }

        private fun bindRegistrationInfo(registrationInfo: EventStrings.RegistrationInfo) {
            val title = registrationInfo.title
            val description = registrationInfo.description

            // Defaults apply only when both are null; if just one is present, the other is passed
            // as null and its view ends up empty.
            if (title == null && description == null) {
                view.setDefaultTexts()
            } else {
                view.setTitleAndDescription(title, description)
            }
        }
    }

    private object ErrorLogger : g_2<Throwable> {
        @Throws(Exception::class)
        override fun a(rgx: Throwable) {
            Logger.log("RegInfo", "Unable to display customized text: %s", rgx.localizedMessage)
        }
    }

    private class LoginButtonBinder internal constructor(private val view: RootView) : g_2<ProfileComponent> {
        @Throws(Exception::class)
        override fun a(profileComponent: ProfileComponent) {
            bindProfile(profileComponent)
        }

        private fun bindProfile(profileComponent: ProfileComponent) {
            val profileSettings = profileComponent.settings
            // Missing settings count as IDs not being used.
            val idUsed = profileSettings?.isIdUsed ?: false

            view.setRegisterButtonVisible(!idUsed)
            // For example, idUsed = true hides signup and titles the login button
            // auth_root_signin; false shows signup with auth_root_signin_with_id.
            view.setLoginButtonTitle(if (idUsed) R.string.auth_root_signin else R.string.auth_root_signin_with_id)
        }
    }
}
