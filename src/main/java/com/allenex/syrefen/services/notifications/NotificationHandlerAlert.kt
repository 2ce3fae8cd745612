/*
 * Handles alert notifications in two stages. When an alert arrives, it is recorded against its
 * marker uid and shown as a system notification. When the user opens it, that record is removed
 * and the alert's text appears in a dialog with an OK button. Records are kept only for alerts
 * whose extra carries a marker uid. An arriving alert is dropped when the app is in the foreground
 * and the top screen is the component whose id equals that uid.
 */
package com.allenex.syrefen.services.notifications

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.allenex.syrefen.registration.common.setDialogMessage
import com.allenex.syrefen.services.app.AppStateService
import com.allenex.syrefen.services.navigation.ComponentKey
import com.allenex.syrefen.services.navigation.TraversalManager
import com.allenex.syrefen.services.notifications.data.Notification as NotificationRecord
import com.allenex.syrefen.services.notifications.data.NotificationsRepository
import ru.community.kvalter2017.R

class NotificationHandlerAlert(
    private val notifications: NotificationsRepository,
    private val state: AppStateService,
    private val traversalManager: TraversalManager,
    private val notificationsPresenter: NotificationsPresenter
) : NotificationHandler<Notification.Alert> {

    override fun openNotification(context: Context, notification: Notification.Alert) {
        val marker = notification.extra
        marker?.markerUid
            ?.let { markerUid ->
                notifications.remove(NotificationRecord(notification.id, markerUid))
                    .subscribe()
            }

        val content = notification.content
        val dialogTextFromData = content.body
        // A null or empty body falls back to the title; for example, body "" with title "X" shows
        // "X".
        val message = if (dialogTextFromData.isNullOrEmpty())
            content.title
        else
            dialogTextFromData

        AlertDialog.Builder(context).run {
            setDialogMessage(message)
            setPositiveButton(R.string.common_ok, null)
            show()
        }
    }

    override fun handleSystemNotification(context: Context, notification: Notification.Alert) {
        val marker = notification.extra
        val markerUid = marker?.markerUid
        // This is the top key of the current frame's destination, or null when there is no frame
        // or destination.
        val currentKey = traversalManager.getCurrentFrame()?.destination?.top<Any>()

        // The screen of this marker is already open in the foreground.
        if (state.isForeground() && currentKey is ComponentKey && markerUid != null && markerUid == currentKey.componentId) {
            // The early return skips both the record and the system notification.
            return
        }

        markerUid?.let {
            notifications.add(NotificationRecord(notification.id, markerUid))
                .subscribe()
        }

        // The app name becomes the title and the alert's title becomes the text; big-text style
        // shows that text in full when the notification is expanded.
        notificationsPresenter.showNotification(notification) { builder ->
            with(builder) {
                setContentTitle(context.getString(R.string.app_name))
                setContentText(notification.title)
                val bigStyle = androidx.core.app.NotificationCompat.BigTextStyle()
                bigStyle.bigText(notification.title)
                setStyle(bigStyle)
            }
        }
    }
}
