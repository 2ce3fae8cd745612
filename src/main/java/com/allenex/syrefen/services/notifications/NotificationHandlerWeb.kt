/*
 * Handles web-content push notifications. handleSystemNotification stores a record and posts a
 * system notification, unless the app is in the foreground on that same content. openNotification
 * removes the record and opens the notification's URL as a modal web screen for its event. Both
 * methods use the sender id as the record's content id.
 */
package com.allenex.syrefen.services.notifications

import android.content.Context
import androidx.core.app.NotificationCompat
import com.allenex.syrefen.services.app.AppStateService
import com.allenex.syrefen.services.navigation.ComponentKey
import com.allenex.syrefen.services.navigation.TraversalManager
import com.allenex.syrefen.services.notifications.data.Notification as Notification2
import com.allenex.syrefen.services.notifications.data.NotificationsRepository
import com.allenex.syrefen.services.web.PresentationStyle
import com.allenex.syrefen.services.web.WebResource
import com.allenex.syrefen.ui.WebKey
import flow.Flow
import ru.community.kvalter2017.R

class NotificationHandlerWeb(private val notifications: NotificationsRepository,
                             private val state: AppStateService,
                             private val traversalManager: TraversalManager,
                             private val notificationsPresenter: NotificationsPresenter) : NotificationHandler<Notification.Web> {
    override fun openNotification(context: Context, webNotification: Notification.Web) {
        val senderId = webNotification.senderId()
        val contentId = senderId?.id()

        if (contentId != null) {
            notifications.remove(Notification2(webNotification.id, contentId))
                    .blockingAwait()
        }

        val flow = Flow.get(context)
        // Without an event id nothing is opened, though the record was already removed above.
        val eventId: Long = senderId?.eventId() ?: return

        // contentId may be null here; the key still carries the event id and the URL.
        flow.set(WebKey(eventId, contentId, WebResource(webNotification.message().url), PresentationStyle.MODAL))
    }

    override fun handleSystemNotification(context: Context, webNotification: Notification.Web) {
        val pushNotificationId = webNotification.senderId()?.id()
        // Only a ComponentKey on top of the current frame can match; otherwise the notification is
        // always shown.
        val currentKey = (traversalManager.getCurrentFrame()?.destination?.top<Any>() as? ComponentKey)

        // Skip the notification while the app is in the foreground showing the same content
        if (state.isForeground() &&
                currentKey != null &&
                pushNotificationId != null &&
                pushNotificationId == currentKey.componentId) {
            return
        }

        if (pushNotificationId != null) {
            // Blocks until the record is stored; if the write fails it throws, and no notification
            // is posted.
            notifications.add(Notification2(webNotification.id, pushNotificationId))
                    .blockingAwait()
        }

        notificationsPresenter.showNotification(webNotification) { builder ->
            builder.setContentTitle(context.getString(R.string.app_name))
            // The title serves as both the collapsed text and the expanded BigTextStyle text.
            builder.setContentText(webNotification.title)
            builder.setStyle(NotificationCompat.BigTextStyle().bigText(webNotification.title))
        }
    }
}
