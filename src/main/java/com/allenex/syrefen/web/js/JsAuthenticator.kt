package com.allenex.syrefen.web.js

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.allenex.syrefen.auth.data.CredentialsRepository
import org.koin.core.KoinComponent
import org.koin.core.inject
import java.util.concurrent.FutureTask

/**
 * "Authenticator": the page reads the signed-in attendee's token for an event ("" when signed
 * out, or on another site than the screen opened). When the screen appears again with another
 * token than the page was given (a sign-in or sign-out meanwhile), the page is reloaded.
 */
class JsAuthenticator(private val webView: WebView, private val callbacks: JsViewCallbacks) : JsBridge("Authenticator"), KoinComponent {

    private val credentials: CredentialsRepository by inject()

    private var eventId: Long? = null
    private var token: String? = null

    @JavascriptInterface
    fun getToken(eventId: Int): String {
        // A site that a link led to gets no token; only the site that the screen opened does.
        if (!isOpenedSite()) return ""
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

    /** Whether the page shown has the scheme, host and port of the screen's first page (read on the main thread). */
    private fun isOpenedSite(): Boolean = FutureTask {
        val history = webView.copyBackForwardList()
        history.size > 0 && origin(history.getItemAtIndex(0).url) == origin(webView.url)
    }.also { Handler(Looper.getMainLooper()).post(it) }.get()

    private fun origin(url: String?) = url?.let(Uri::parse)?.let { "${it.scheme}://${it.authority}" }

    private fun readToken(eventId: Long): String =
        credentials.getCurrentCredentials(eventId).map { it.token }.blockingGet() ?: ""
}
