package com.allenex.syrefen.registration.base

import com.allenex.syrefen.auth.service.AuthError

/**
 * Base of the registration screens' presenters: skip and exit from the toolbar, back press and
 * errors the screens may handle.
 */
abstract class BasePresenter(private val model: BaseModel, private val router: RegRouter) {

    /**
     * The registration is not asked for again in this event.
     */
    open fun onSkipClicked() {
        model.tracker().trackSkip()
        model.skipRegistration()
        router.close()
    }

    open fun onExitClicked() = router.exit()

    open fun onBackPressed(): Boolean = false

    open fun onDestroy() = Unit

    open fun handleThrowable(throwable: Throwable) = Unit

    open fun handleAuthError(error: AuthError.Type) = Unit
}
