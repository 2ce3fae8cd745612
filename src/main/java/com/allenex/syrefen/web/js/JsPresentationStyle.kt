package com.allenex.syrefen.web.js

import android.content.Context
import android.webkit.JavascriptInterface
import com.allenex.syrefen.services.web.PresentationStyle

/**
 * "PresentationStyle": how the screen is shown; the page receives the style's index, as React
 * pages do from getEnvironment.
 */
class JsPresentationStyle(private val context: Context, private val style: () -> PresentationStyle) : JsBridge("PresentationStyle") {

    @JavascriptInterface
    fun getStyle(): Int = style().ordinal
}
