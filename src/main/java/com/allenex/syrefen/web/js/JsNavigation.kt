package com.allenex.syrefen.web.js

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import com.syrefen.util.openInBrowser

/**
 * "Navigation": the page closes its screen, reloads, opens the menu or opens a link in the
 * browser. The calls reach the screen on the main thread.
 */
class JsNavigation(private val context: Context, private val callbacks: JsViewCallbacks) : JsBridge("Navigation") {

    private val main = Handler(Looper.getMainLooper())

    @JavascriptInterface
    fun close() {
        main.post { callbacks.close() }
    }

    @JavascriptInterface
    fun reload() {
        main.post { callbacks.reload() }
    }

    @JavascriptInterface
    fun openMenu() {
        main.post { callbacks.openMenu() }
    }

    @JavascriptInterface
    fun openUrl(url: String) {
        main.post { context.openInBrowser(Uri.parse(url)) }
    }

    override fun dispose() {
        main.removeCallbacksAndMessages(null)
    }
}
