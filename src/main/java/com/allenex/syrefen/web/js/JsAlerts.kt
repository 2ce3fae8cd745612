/*
 * Lets a page's script show a message in a dialog whose single OK button only dismisses it.
 */
package com.allenex.syrefen.web.js

import android.content.Context
import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import ru.community.kvalter2017.R

/**
 * "Alerts": the page shows a message in a dialog.
 */
class JsAlerts(private val context: Context, private val webView: WebView) : JsBridge("Alerts") {

    @JavascriptInterface
    fun alert(message: String) {
        // Bridge methods run off the main thread, so the dialog is built and shown from the
        // WebView's UI queue.
        webView.post {
            AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.common_ok, null)
                .show()
        }
    }
}
