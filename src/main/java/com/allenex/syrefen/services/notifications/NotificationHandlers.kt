package com.allenex.syrefen.services.notifications

import org.koin.core.KoinComponent
import org.koin.core.get
import kotlin.reflect.KClass

/**
 * The handler of each notification type, taken from the container (notificationsModule);
 * AppComponent registers each one with the NotificationsPresenter at start.
 */
object NotificationHandlers : KoinComponent {

    fun all(): List<Pair<KClass<out Notification>, NotificationHandler<out Notification>>> = listOf(
        Notification.Alert::class to get<NotificationHandlerAlert>(),
        Notification.Meeting::class to get<NotificationHandlerMeeting>(),
        Notification.Chat::class to get<NotificationHandlerChat>(),
        Notification.MeetingsTimeSettings::class to get<MeetingsTimeNotifier>(),
        Notification.Web::class to get<NotificationHandlerWeb>(),
        Notification.Poll::class to get<NotificationHandlerPolls>(),
        Notification.Feed::class to get<NotificationHandlerFeed>(),
        Notification.Session::class to get<SessionNotifier>()
    )
}
