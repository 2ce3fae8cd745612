package com.allenex.syrefen.ui

import android.content.Context
import android.view.View
import com.allenex.syrefen.auth.service.AuthNavigatorFactory
import com.allenex.syrefen.config.AppConfig
import com.allenex.syrefen.multievent.ui.details.EventDetailsFactory
import com.allenex.syrefen.services.navigation.ViewKey
import com.allenex.syrefen.ui.registration.auth.AuthFlowStarter
import kotlinx.android.parcel.IgnoredOnParcel
import kotlinx.android.parcel.Parcelize
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * One event of the list: its details, from where the user opens it. [color] is the background the
 * list showed the event with.
 */
@Parcelize
data class EventKey(
        val eventId: Long,
        val color: Int,
        val title: String
) : ViewKey, KoinComponent {

    @IgnoredOnParcel
    private val viewFactory by inject<EventDetailsFactory>()

    @IgnoredOnParcel
    private val authFactory by inject<AuthNavigatorFactory>()

    override fun createView(context: Context): View = viewFactory.create(
            context,
            eventId,
            color,
            EventsNavigator(context, eventId),
            authFactory.create(AuthFlowStarter(context, eventId)),
            AppConfig.appTheme
    )
}
