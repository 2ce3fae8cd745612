package com.allenex.syrefen.web.js

import android.content.Context
import android.webkit.JavascriptInterface
import com.allenex.syrefen.services.app.CurrentEventStore
import com.syrefen.app.AppVersions
import org.koin.core.KoinComponent
import org.koin.core.get
import org.koin.core.inject

/**
 * "DataProvider": the app's installation id and the event open now, as the React pages' Application
 * module gives them.
 */
class JsDataProvider : JsBridge("DataProvider"), KoinComponent {

    private val currentEvent: CurrentEventStore by inject()

    @JavascriptInterface
    fun getInstallationId(): String = AppVersions.getInstallationId(get<Context>())

    @JavascriptInterface
    fun getCurrentEventId(): Long = currentEvent.getCurrent()
}
