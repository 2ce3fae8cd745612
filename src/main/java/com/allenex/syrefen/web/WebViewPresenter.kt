package com.allenex.syrefen.web

import android.net.Uri
import com.allenex.syrefen.services.web.PresentationStyle
import com.allenex.syrefen.services.web.WebResource

/**
 * Shows one web resource: the page loads when the screen first appears and again on retry or
 * reload. A modal page has a back button, any other the menu button.
 */
class WebViewPresenter(
    private val resource: WebResource,
    private val style: PresentationStyle,
    private val events: WebCallbacks
) {

    private var view: WebPageView? = null
    private var loaded = false

    fun attachView(view: WebPageView) {
        this.view = view
        view.setTitle2(resource.title)

        if (style == PresentationStyle.MODAL) {
            view.showBackButton()
        } else {
            view.showMenuButton()
        }
    }

    fun detachView() {
        view = null
    }

    fun onViewAppeared() {
        if (!loaded) reload()
    }

    fun reload() {
        val view = view ?: return

        loaded = true
        view.onContentReady()
        view.setLoadingProgress(0f)
        view.loadUrl(Uri.parse(resource.url))
    }

    fun retry() = reload()

    fun goBack() {
        view?.hideKeyboard()
        events.close()
    }

    fun openMenu() {
        view?.hideKeyboard()
        events.openMenu()
    }
}
