package com.allenex.syrefen.registration.welcome

class WelcomePresenter(
    private val model: WelcomeDataSource,
    private val router: WelcomeCallbacks
) : WelcomeMvpPresenter {

    private val disposables = io.reactivex.disposables.a()

    private var view: WelcomeView? = null

    /**
     * The view is stored before onViewAttached runs, so anything it triggers sees an attached
     * view.
     */
    override fun attachView(view: WelcomeView) {
        this.view = view
        this.view?.onViewAttached()
    }

    override fun detachView() {
        view = null
        disposables.a()
    }

    override fun start() {
        val requestPair = model.getOnboardingInfo()
            .f { info ->
                model.canSkip().e { it to info }
            }
            .b(io.reactivex.f0.a.b())
            .a(io.reactivex.z.c.a.a())

        // When skipping is allowed, the onboarding info is dropped and the screen closes through
        // the router.
        disposables.b(requestPair.d { (canSkip, onboardingInfo) ->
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
