package com.allenex.syrefen.react

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

/**
 * Action that handles the start of react loading
 *
 * @param view Loader view
 */
class ReactPresenterLoadingStart(private val view: ReactScreen) : Consumer<Disposable> {

    /**
     * Runs on subscribe; the previous error is hidden first so a retry never shows error and
     * progress together.
     */
    override fun accept(d: Disposable) {
        view.hideToolbarAndLoading()
        view.showLoading()
    }
}
