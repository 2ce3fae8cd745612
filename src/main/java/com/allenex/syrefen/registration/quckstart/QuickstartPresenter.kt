/*
 * Loads the known attendee's name when a view attaches and signs in when Continue is pressed. Both
 * run on the io scheduler and report on the main thread. A successful sign-in opens personal info,
 * passing completeOnboarding. A failure is turned into text for the view. Detach clears every
 * subscription and drops the view.
 */
package com.allenex.syrefen.registration.quckstart

import android.content.Context
import com.allenex.syrefen.auth.service.AuthError
import com.allenex.syrefen.auth.service.AuthException
import com.allenex.syrefen.logging.Logger
import com.allenex.syrefen.registration.R
import com.allenex.syrefen.registration.common.RegistrationNavigation
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

interface QuickstartView {

    fun showName(name: String)

    fun showLoading(loading: Boolean)

    fun showError(message: CharSequence)
}

/**
 * Continue signs in as the known attendee and goes on to the personal info; a refused sign-in
 * shows why and leaves the way to sign in as someone else.
 */
class QuickstartPresenter(
    private val context: Context,
    private val model: QuickstartModel,
    private val completeOnboarding: Boolean,
    private val router: QuickstartNavigator,
    private val callbacks: RegistrationNavigation
) {

    /**
     * Null while detached; every later call to the view uses ?. so it is skipped when no view is
     * attached.
     */
    private var view: QuickstartView? = null
    /**
     * clear() disposes the running work but keeps the container usable, so the presenter can be
     * attached again.
     */
    private val disposables = CompositeDisposable()

    fun attach(view: QuickstartView) {
        this.view = view
        // A failed name load is only logged, and the name view keeps its previous text.
        disposables.add(model.attendeeName()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ view.showName(it) }, { Logger.error("Quickstart", "Unable to load the attendee", it) }))
    }

    fun detach() {
        disposables.clear()
        view = null
    }

    fun onContinueClicked() {
        disposables.add(model.signIn()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { view?.showLoading(true) }
            .doFinally { view?.showLoading(false) }
            .subscribe({ callbacks.openPersonalInfo(completeOnboarding) }, { view?.showError(messageOf(it)) }))
    }

    /**
     * Example: an AuthException carrying CodeError shows that code's string. A plain IOException,
     * or an AuthException whose error is neither kind, falls to else and shows error_api.
     */
    private fun messageOf(error: Throwable): CharSequence = when (val authError = (error as? AuthException)?.error) {
        is AuthError.MessageError -> authError.message
        is AuthError.CodeError -> context.getString(authError.codeStringId)
        else -> context.getString(R.string.error_api)
    }

    fun onOtherClicked() = router.openSignIn()

    fun onSkipClicked() = callbacks.close()

    fun onExitClicked() = router.exit()
}
