/*
 * Drives the method-selection screen: it turns the typed name into a trimmed query, and on
 * Continue asks the model which action follows. It then routes to sign-up or search results, or
 * shows a not-found error. Social login goes through the model and hands its PostAuthAction to
 * authActionHandler. Subscriptions go into one CompositeDisposable that detachView clears, and
 * view calls go through the nullable field, so they are skipped once the view is detached.
 * attachView must run before Continue does anything, since it is where the query gets set.
 */
package com.allenex.syrefen.registration.selectmethod

import android.content.Context
import com.allenex.syrefen.auth.service.AuthError
import com.allenex.syrefen.auth.service.AuthError.Type
import com.allenex.syrefen.auth.service.AuthException
import com.allenex.syrefen.registration.R
import com.allenex.syrefen.registration.base.BasePresenter
import com.allenex.syrefen.registration.base.PostAuthAction
import com.allenex.syrefen.registration.selectmethod.social.SocialAuthMethod
import com.allenex.syrefen.services.errors.getLocalizedError
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

internal class SelectMethodPresenter(
    private val context: Context,
    private val model: SelectMethodModel,
    private val router: SelectMethodRouter,
    private val authActionHandler: (PostAuthAction) -> Unit
) : BasePresenter(model, router), SelectMethodContract {

    private var view: SelectMethodView? = null

    /**
     * Holds the latest trimmed input. It is null until the name stream first emits, and while it
     * is null Continue does nothing.
     */
    private var query: String? = null

    private val disposables = CompositeDisposable()

    override fun onContinueClicked() {
        val query = query ?: return
        // Disabled before the request, so a second tap cannot start a parallel search. Only the
        // error paths below re-enable it.
        view?.setContinueEnabled(false)
        disposables.add(model.action(query)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { view?.showProgress() }
            .subscribe({
                when (it) {
                    AuthSelectMethod.Action.SHOW_SIGN_UP -> router.showSignUp(query)
                    // The nested lookup is added to the same disposables, so detachView also
                    // cancels it. If no message loads, the Maybe is empty and toSingle falls back
                    // to the auth_user_not_found resource.
                    AuthSelectMethod.Action.SHOW_USER_NOT_FOUND_ERROR -> disposables.add(model.observeErrorMessage()
                        .map(ErrorMapper())
                        .toSingle(AuthError.CodeError(Type.UNKNOWN, R.string.auth_user_not_found))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            view?.apply {
                                setContinueEnabled(true)
                                hideProgress()
                                hideKeyboard()
                                showError(it)
                            }
                        }, { handleThrowable(it) }))
                    AuthSelectMethod.Action.SHOW_SEARCH_RESULT -> {
                        // Reads the list the model stored while producing this action.
                        val users = model.getSearchResults()
                        router.showSearchResults(query, users)
                    }
                }
            }, {
                // A search failure restores the button and progress, then shows a localized
                // message built from the throwable.
                view?.apply {
                    setContinueEnabled(true)
                    hideProgress()
                    showError(
                        AuthError.MessageError(
                            Type.UNKNOWN,
                            it.getLocalizedError(context)
                        )
                    )
                }
            }))
    }

    /**
     * Generic fallback: it restores the controls and shows the error_api string whatever the
     * throwable was.
     */
    override fun handleThrowable(throwable: Throwable) {
        view?.apply {
            hideProgress()
            setContinueEnabled(true)
            showError(
                AuthError.CodeError(
                    type = Type.UNKNOWN,
                    codeStringId = R.string.error_api
                )
            )
        }
    }

    /**
     * Only MODERATION reacts. The flow proceeds once the model's moderation status emits true, and
     * other types are ignored.
     */
    override fun handleAuthError(error: Type) {
        when (error) {
            Type.MODERATION -> {
                model.moderationStatus()
                    .filter(IsTruePredicate())
                    .subscribe({
                        router.proceed()
                    })
            }
            else -> Unit
        }
    }

    override fun onSocialLogin(token: SocialAuthMethod.SocialAuthResult) {
        disposables.add(model.auth(token)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                view?.showProgress()
                view?.setContinueEnabled(false)
            }
            .subscribe(FunctionConsumer(authActionHandler), {
                view?.hideProgress()
                view?.setContinueEnabled(true)
                when (it) {
                    is AuthException -> view?.showError(it.error)
                    else -> {
                        view?.showError(
                            AuthError.CodeError(
                                type = Type.UNKNOWN,
                                codeStringId = R.string.error_api
                            )
                        )
                    }
                }
            }))
    }

    /**
     * Calls closeIfInitial, then returns false so the back press is not consumed.
     */
    override fun onBackPressed() = false.also { model.closeIfInitial() }

    override fun onDestroy() = Unit

    /**
     * Each emission is trimmed, then stored and used to toggle Continue, so input of only spaces
     * keeps the button disabled. The callback uses the view passed in, not the nullable field.
     */
    override fun attachView(view: SelectMethodView) {
        this.view = view
        disposables.add(view.name()
            .map(TrimmedText())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                query = it
                view.setContinueEnabled(it.isNotEmpty())
            })
    }

    override fun detachView() {
        view = null
        // Uses clear rather than dispose, which keeps the composite usable for a later attachView.
        disposables.clear()
    }

}
