/*
 * Turns taps in a sessions list into Flow navigation: a session opens its detail key and an
 * advertisement opens a web key.
 */
package com.allenex.syrefen.ui.sessions

import android.content.Context
import com.allenex.syrefen.schedule.ui.common.data.SessionItem
import com.allenex.syrefen.schedule.ui.list.SessionsListRouter
import com.allenex.syrefen.services.web.WebResource
import com.allenex.syrefen.ui.WebKey
import flow.Flow

class SessionsNavigator(private val context: Context, private val eventId: Long) : SessionsListRouter {
    override fun showSession(session: SessionItem.Session) {
        // Uses the event id carried by the session, not the navigator's own eventId.
        Flow.get(context).set(SessionKey(session.eventId, session.entityId, session.title))
    }

    override fun showAdvertisement(advertisement: SessionItem.Advertisement) {
        // With no advertisement URL, the web key is still pushed, with an empty string as its
        // link.
        Flow.get(context).set(WebKey(eventId, resource = WebResource(advertisement.url ?: "", advertisement.title)))
    }
}
