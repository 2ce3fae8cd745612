/*
 * Routes a path string to in-app navigation: the string is parsed into a Uri, passed through
 * withHttpScheme, and given to a matching handler, whose Completable becomes the result; an
 * unmatched path fails with IllegalArgumentException.
 */
package com.allenex.syrefen.ui.apppath

import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.syrefen.net.withHttpScheme
import com.allenex.syrefen.services.app.AppPathRouter
import io.reactivex.Completable
import io.reactivex.Single

class PathRouter(context: Context) : AppPathRouter {

    /**
     * Order here is priority, because find returns the first handler that matches.
     */
    private val handlers = listOf<UriHandler>(
        WebUriHandler(context),
        AttendeeUriHandler(context),
        PollUriHandler(context),
        ScheduleSessionUriHandler(context)
    )

    override fun route(path: String, bundle: Bundle?) = Single
        .just(path)
        .map { Uri.parse(path).withHttpScheme() }
        .flatMapCompletable { uri ->
            handlers
                .find { it.matches(uri) }
                ?.handle(uri, bundle)
                ?: Completable.error(IllegalArgumentException("Path $path is not supported"))
        }
}
