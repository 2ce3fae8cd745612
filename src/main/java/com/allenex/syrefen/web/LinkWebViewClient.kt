package com.allenex.syrefen.web

import android.content.Context
import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebViewClient
import com.syrefen.util.openInBrowser

/**
 * Reports page loads and load errors to its listener and opens links as the links behaviour says.
 */
class LinkWebViewClient(private val context: Context) : WebViewClient() {

    interface Listener {

        fun onPageFinished(view: android.webkit.WebView, url: String)

        fun onReceivedError(view: android.webkit.WebView, errorCode: Int, description: String, failingUrl: String)
    }

    private var listener: Listener? = null
    private var linksBehaviour = LinksBehaviour.DEFAULT

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun setLinksBehaviour(linksBehaviour: LinksBehaviour) {
        this.linksBehaviour = linksBehaviour
    }

    override fun shouldOverrideUrlLoading(view: android.webkit.WebView, request: WebResourceRequest): Boolean {
        if (linksBehaviour != LinksBehaviour.EXTERNAL) return false

        context.openInBrowser(request.url)
        return true
    }

    override fun onPageFinished(view: android.webkit.WebView, url: String) {
        listener?.onPageFinished(view, url)
    }

    /**
     * Only the page itself failing counts; a failed image or script leaves the page shown.
     */
    override fun onReceivedError(view: android.webkit.WebView, request: WebResourceRequest, error: WebResourceError) {
        if (request.isForMainFrame) {
            listener?.onReceivedError(view, error.errorCode, error.description.toString(), request.url.toString())
        }
    }
}
