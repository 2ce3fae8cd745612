package com.allenex.syrefen.ui.apppath

import android.net.Uri
import android.os.Bundle
import io.reactivex.Completable

/**
 * Opens the screen of one kind of app path; PathRouter gives a path to the first handler that
 * matches it.
 */
interface UriHandler {

    fun matches(uri: Uri): Boolean

    /**
     * Completes once the screen is open. [bundle] holds the path's options (e.g. "title").
     */
    fun handle(uri: Uri, bundle: Bundle?): Completable
}

/**
 * A path into the app's own screens rather than a web link: a scheme other than http(s) and at
 * least one path segment, the last of which names the screen.
 */
abstract class BaseUriHandler : UriHandler {

    override fun matches(uri: Uri): Boolean =
        uri.scheme != "http" && uri.scheme != "https" && !uri.pathSegments.isNullOrEmpty()
}
