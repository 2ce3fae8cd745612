/*
 * Drives a ReactScreen from attach to detach. Attaching stores the screen, then either asks it for
 * the overlay permission or starts loading the model's React app. Loading runs on the io scheduler
 * and reports on the main thread, with the start, the result and the error each going to its own
 * callback object. Detach disposes the load and drops the screen, so a later retry or permission
 * check does nothing.
 */
package com.allenex.syrefen.react

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Loads the screen's React app while a screen is attached; the app's default back closes the
 * screen through the router.
 */
class ReactPresenter(
    private val model: ReactModel,
    val router: ReactCloser
) : ReactScreenPresenter {

    private var screen: ReactScreen? = null
    private var loading: Disposable? = null

    override val screenName: String
        get() = model.screenName

    override fun attach(screen: ReactScreen) {
        this.screen = screen
        checkOverlayPermission()
    }

    override fun detach() {
        loading?.dispose()
        loading = null
        screen = null
    }

    override fun retry() {
        screen?.let(::load)
    }

    override fun checkOverlayPermission() {
        val screen = screen ?: return

        if (model.isOverlayPermissionRequired) {
            screen.requestOverlayPermission()
        } else {
            load(screen)
        }
    }

    private fun load(screen: ReactScreen) {
        // Disposing first means a retry never leaves two loads running.
        loading?.dispose()
        loading = model.load()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(ReactPresenterLoadingStart(screen))
                .subscribe(ReactPresenterLoadResult(this, screen), ReactPresenterLoadingError(screen))
    }
}
