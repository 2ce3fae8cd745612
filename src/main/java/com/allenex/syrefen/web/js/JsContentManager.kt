package com.allenex.syrefen.web.js

import android.webkit.JavascriptInterface
import com.allenex.syrefen.services.locale.AppLocales
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * "ContentManager": the page asks which language to show its content in.
 */
class JsContentManager : JsBridge("ContentManager"), KoinComponent {

    private val locales: AppLocales by inject()

    @JavascriptInterface
    fun getLocale(): String = locales.current().code
}
