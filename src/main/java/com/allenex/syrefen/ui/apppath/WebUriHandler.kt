/*
 * Handles http and https links. matches checks only the scheme and treats a missing scheme as no
 * match. handle opens the link in the external browser or pushes a WebKey for the current event
 * onto Flow, on the main thread.
 */
package com.allenex.syrefen.ui.apppath

import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.syrefen.util.openInBrowser
import com.allenex.syrefen.services.app.CurrentEventStore
import com.allenex.syrefen.services.web.WebResource
import com.allenex.syrefen.ui.WebKey
import flow.Flow
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import org.koin.core.KoinComponent
import org.koin.core.inject

class WebUriHandler(private val context: Context) : UriHandler, KoinComponent {

    private val settings: CurrentEventStore by inject()

    override fun matches(uri: Uri): Boolean = uri.scheme?.let {
        (it == "http") || (it == "https")
    } ?: false

    /**
     * The title is null when the bundle or its title entry is absent, and WebResource receives it
     * with the link text.
     */
    override fun handle(uri: Uri, bundle: Bundle?) = Completable.fromAction {
        when {
            // Links flagged as external leave the app instead of opening in the built-in web screen
            bundle?.getBoolean("external", false) == true -> context.openInBrowser(uri)
            else -> Flow.get(context).set(
                WebKey(settings.getCurrent(), resource = WebResource(uri.toString(), bundle?.getString("title")))
            )
        }
    }.subscribeOn(AndroidSchedulers.mainThread())
}
