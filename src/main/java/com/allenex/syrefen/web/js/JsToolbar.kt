/*
 * Lets a page set its screen's toolbar title, moving the change from the bridge thread onto the
 * WebView's UI thread.
 */
package com.allenex.syrefen.web.js

import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.allenex.syrefen.web.WebToolbar

/**
 * "Toolbar": the page sets the screen's title.
 */
class JsToolbar(private val webView: WebView, private val toolbar: WebToolbar) : JsBridge("Toolbar") {

    @JavascriptInterface
    fun setTitle(title: String?) {
        webView.post { toolbar.setTitle(title) }
    }
}
