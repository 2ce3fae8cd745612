/*
 * Turns a "poll" app path into the open event's poll screen. It takes the current event once, then
 * that event's current components, and picks the first React view of type POLL. On the main thread
 * it then sets Flow to a modal ReactKey for that view. The path's poll id is added to the page's
 * props, and a "title" option takes the place of the component's own title.
 */
package com.allenex.syrefen.ui.apppath

import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.allenex.syrefen.api.content.entities.ReactNativeComponent.ContentType
import com.allenex.syrefen.api.content.entities.ReactNativeComponent.ReactViewType
import com.allenex.syrefen.react.ReactConfig
import com.allenex.syrefen.services.event.EventComponentReactView
import com.allenex.syrefen.services.event.EventsManager
import com.allenex.syrefen.services.web.PresentationStyle
import com.allenex.syrefen.ui.ReactKey
import flow.Flow
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * Opens a poll from a "poll" path with the poll's "id": the open event's poll page shows it, the
 * id passed in its initial props.
 */
class PollUriHandler(private val context: Context) : BaseUriHandler(), KoinComponent {

    private val events: EventsManager by inject()

    override fun matches(uri: Uri): Boolean =
        super.matches(uri) && uri.pathSegments.last() == "poll" && uri.getQueryParameter("id") != null

    /**
     * An event without a poll page fails the chain.
     */
    override fun handle(uri: Uri, bundle: Bundle?): Completable = events.observeEvent()
        .firstElement()
        .flatMap { event -> event.observeComponents().firstElement() }
        .map { components ->
            components.filterIsInstance<EventComponentReactView>().first { it.viewType == ReactViewType.POLL }
        }
        .observeOn(AndroidSchedulers.mainThread())
        .flatMapCompletable { poll ->
            Completable.fromAction {
                val settings = poll.nativeComponent.settings
                // The id is added after the component's own properties, so it replaces any
                // "pollId" they already hold. When there are no settings, the props hold only the
                // id.
                val properties = settings?.properties.orEmpty() + ("pollId" to uri.getQueryParameter("id")!!)
                // When the component has no settings, the screen falls back to an empty path and
                // the URL content type.
                Flow.get(context).set(ReactKey(poll.eventId, poll.id(), ReactConfig(
                    bundle?.getString("title") ?: poll.title.orEmpty(), settings?.path.orEmpty(),
                    settings?.contentType ?: ContentType.URL, ReactViewType.POLL, PresentationStyle.MODAL, properties)))
            }
        }
}
