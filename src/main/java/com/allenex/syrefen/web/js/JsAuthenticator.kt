package com.allenex.syrefen.web.js

import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.allenex.syrefen.auth.data.CredentialsRepository
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * "Authenticator": the page reads the signed-in attendee's token for an event ("" when signed
 * out). When the screen appears again with another token than the page was given (a sign-in or
 * sign-out meanwhile), the page is reloaded.
 */
class JsAuthenticator(private val webView: WebView, private val callbacks: JsViewCallbacks) : JsBridge("Authenticator"), KoinComponent {

    private val credentials: CredentialsRepository by inject()

    private var eventId: Long? = null
    private var token: String? = null

    @JavascriptInterface
    fun getToken(eventId: Int): String {
        val token = readToken(eventId.toLong())
        this.eventId = eventId.toLong()
        this.token = token
        return token
    }

    override fun onViewAppeared() {
        val eventId = eventId ?: return

        if (readToken(eventId) != token) {
            webView.post { callbacks.reload() }
        }
    }

    private fun readToken(eventId: Long): String =
        credentials.getCurrentCredentials(eventId).map { it.token }.blockingGet() ?: ""
}
