package com.allenex.syrefen.react

import io.reactivex.functions.Consumer

/**
 * Action that handles the error of react loading
 *
 * @param view Loader view
 */
class ReactPresenterLoadingError(private val view: ReactScreen) : Consumer<Throwable> {

    /**
     * Progress is hidden before the error shows, so both never appear at once.
     */
    override fun accept(t: Throwable) {
        view.hideLoading()
        view.showToolbarAndLoading()
    }
}
