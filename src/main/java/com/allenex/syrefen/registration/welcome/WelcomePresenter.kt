/*
 * Drives the welcome screen. start loads the onboarding info and the skip decision off the main
 * thread, then either closes through the router or shows the info on the attached view. attachView
 * should come before start so that results have a view to reach, and detachView drops the view and
 * disposes pending work.
 */
package com.allenex.syrefen.registration.welcome

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class WelcomePresenter(
    private val model: WelcomeDataSource,
    private val router: WelcomeCallbacks
) : WelcomeMvpPresenter {

    private val disposables = CompositeDisposable()

    private var view: WelcomeView? = null

    override fun attachView(view: WelcomeView) {
        this.view = view
        this.view?.onViewAttached()
    }

    override fun detachView() {
        view = null
        disposables.clear()
    }

    override fun start() {
        // Each onboarding info emission triggers a fresh canSkip check, paired with that info.
        val requestPair = model.getOnboardingInfo()
            .flatMapSingle { info ->
                model.canSkip().map { it to info }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        disposables.add(requestPair.subscribe { (canSkip, onboardingInfo) ->
            if (canSkip) {
                onClose()
            } else {
                view?.showOnboardingInfo(onboardingInfo)
            }
        })
    }

    override fun onContinue() {
        router.proceed()
    }

    override fun onClose() {
        router.close()
    }
}
