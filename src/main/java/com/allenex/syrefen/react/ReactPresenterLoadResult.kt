package com.allenex.syrefen.react

import io.reactivex.functions.Consumer

/**
 * Action that handles the loading of react application
 *
 * @param presenter Loading presenter
 * @param view    Loader view
 */
class ReactPresenterLoadResult(
    private val presenter: ReactPresenter,
    private val view: ReactScreen
) : Consumer<ReactApp> {

    override fun accept(reactView: ReactApp) {
        // Set before showReactApp so the view already has a working back action, which closes through
        // the presenter's router.
        reactView.backAction = { presenter.router.close() }
        view.showReactApp(reactView)
    }
}
