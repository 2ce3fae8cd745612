/*
 * Handles map-screen routing for one event. Opening a tab makes Flow navigate to a location-type
 * sessions screen for that event and tab. Opening a location passes its latitude, longitude and
 * title to the external map opener.
 */
package com.allenex.syrefen.ui

import android.content.Context
import com.google.android.gms.maps.model.LatLng
import com.allenex.syrefen.maps.ui.pager.MapRouter
import com.allenex.syrefen.schedule.ui.list.Sessions
import com.allenex.syrefen.ui.navigation.FlowMenuNavigator
import com.allenex.syrefen.ui.sessions.SessionsKey
import com.syrefen.external.MapOpener
import flow.Flow

internal class MapNavigator(
        private val context: Context,
        private val eventId: Long
) : FlowMenuNavigator(context), MapRouter {

    override fun openTab(tabId: Long) {
        Flow.get(context).set(SessionsKey(eventId, tabId, Sessions.Type.LOCATION))
    }

    override fun openLocation(location: LatLng, title: String?) =
            MapOpener.open(context, location.latitude, location.longitude, title)
}
