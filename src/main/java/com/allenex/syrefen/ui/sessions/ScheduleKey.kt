/*
 * Navigation key for one event's schedule pager. createView takes the view factory and badge
 * service from Koin and gives the factory routers built for this key. A single
 * ScheduleKeyCallbacks object serves as both router and filter router. Its openSearch and openTags
 * set the Flow to the search key or the tag selection key for the same event, while session
 * navigation goes to a separate SessionsNavigator.
 */
package com.allenex.syrefen.ui.sessions

import android.content.Context
import android.os.Parcelable
import android.view.View
import com.allenex.syrefen.schedule.pager.PagerViewFactory
import com.allenex.syrefen.schedule.pager.SessionsPagerRouter
import com.allenex.syrefen.schedule.ui.pager.sessions.filter.FilterRouter
import com.allenex.syrefen.services.badge.BadgeService
import com.allenex.syrefen.services.badge.BadgeMapper
import com.allenex.syrefen.services.navigation.ComponentKey
import com.allenex.syrefen.services.navigation.ViewKey
import com.allenex.syrefen.ui.common.widget.NavigationPresenter
import com.allenex.syrefen.ui.navigation.FlowMenuNavigator
import flow.Flow
import kotlinx.android.parcel.Parcelize
import org.koin.core.KoinComponent
import org.koin.core.inject

@Parcelize
data class ScheduleKey(
    private val eventId: Long,
    override val componentId: String,
) : ViewKey, ComponentKey, Parcelable, KoinComponent {

    /**
     * Koin injects these lazily on first access. Delegated properties are not constructor fields,
     * so Parcelize does not write them, and data class equality ignores them; a restored key
     * resolves them again.
     */
    private val viewFactory by inject<PagerViewFactory>()
    private val badges by inject<BadgeService>()

    override fun createView(context: Context): View {
        // A new callbacks object is made for each view. It keeps componentId so openTags can pass
        // it on to ScheduleTagsKey.
        val callbacks = ScheduleKeyCallbacks(context, eventId, componentId)

        return viewFactory.create(
            context = context,
            eventId = eventId,
            componentId = componentId,
            router = callbacks,
            sessionsRouter = SessionsNavigator(context, eventId),
            filterRouter = callbacks,
            navigationPresenter = NavigationPresenter(context, BadgeMapper.map(badges)),
        )
    }

    private class ScheduleKeyCallbacks(
        private val context: Context,
        private val eventId: Long,
        private val componentId: String,
    ) : FlowMenuNavigator(context), FilterRouter, SessionsPagerRouter {

        override fun openSearch() = Flow.get(context)
            .set(ScheduleSearchKey(eventId))

        override fun openTags() = Flow.get(context)
            .set(ScheduleTagsKey(eventId, componentId, false))
    }
}
