package com.allenex.syrefen.web.js

import android.content.Intent

/**
 * An object a web page's scripts reach under [getName]. Its @JavascriptInterface methods run on
 * the WebView's bridge thread; the screen passes its lifecycle and results on.
 */
abstract class JsBridge(private val name: String) {

    fun getName(): String = name

    open fun dispose() {}

    open fun onViewAppeared() {}

    open fun onViewDisappeared() {}

    open fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {}

    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
}
