/*
 * Navigation key for schedule search within one event. createView gives the Koin-injected factory
 * a router whose callbacks change the Flow history. Picking a session sets a SessionKey built from
 * that session's event id, entity id and title. Picking an advertisement sets a WebKey for this
 * key's event, and close goes back through the NavigationService.
 */
package com.allenex.syrefen.ui.sessions

import android.content.Context
import android.os.Parcelable
import com.allenex.syrefen.schedule.ui.common.data.SessionItem
import com.allenex.syrefen.schedule.ui.search.ScheduleSearch
import com.allenex.syrefen.schedule.ui.search.ScheduleSearchRouter
import com.allenex.syrefen.services.navigation.ViewKey
import com.allenex.syrefen.services.web.WebResource
import com.allenex.syrefen.ui.WebKey
import com.allenex.syrefen.ui.screen.navigation.NavigationService
import flow.Flow
import kotlinx.android.parcel.Parcelize
import org.koin.core.KoinComponent
import org.koin.core.inject

@Parcelize
data class ScheduleSearchKey(
    private val eventId: Long,
) : ViewKey, Parcelable, KoinComponent {

    private val viewFactory by inject<ScheduleSearch.ViewFactory>()

    override fun createView(context: Context) =
        viewFactory.createView(
            context = context,
            eventId = eventId,
            router = ScheduleSearchCallbacks(context, eventId),
        )

    private class ScheduleSearchCallbacks(
        private val context: Context,
        private val eventId: Long,
    ) : ScheduleSearchRouter {
        override fun onSessionSelected(session: SessionItem.Session) {
            // Uses the session's own eventId, not the key's, so the SessionKey follows the event
            // that the search result carries.
            Flow.get(context).set(
                SessionKey(
                    session.eventId,
                    session.entityId,
                    session.title,
                ),
            )
        }

        override fun onAdvertisementSelected(advertisement: SessionItem.Advertisement) {
            // A missing advertisement url becomes an empty string through orEmpty, so the WebKey
            // is still built and set.
            Flow.get(context)
                .set(
                    WebKey(
                        eventId = eventId,
                        resource = WebResource(
                            title = advertisement.title,
                            url = advertisement.url.orEmpty(),
                        ),
                    ),
                )
        }

        override fun close() = NavigationService.from(context).onBackPressed()
    }
}
