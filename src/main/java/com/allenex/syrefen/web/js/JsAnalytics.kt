/*
 * Passes a page's screen names and action names unchanged to the app's Analytics.
 */
package com.allenex.syrefen.web.js

import android.webkit.JavascriptInterface
import com.allenex.syrefen.analytics.Analytics
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * "Analytics": the page reports its screens and actions.
 */
class JsAnalytics : JsBridge("Analytics"), KoinComponent {

    /**
     * Resolved lazily through Koin, on the first call that tracks something.
     */
    private val analytics: Analytics by inject()

    @JavascriptInterface
    fun trackScreen(screenName: String) {
        analytics.trackScreen(screenName)
    }

    @JavascriptInterface
    fun track(action: String) {
        analytics.track(action)
    }
}
