package com.allenex.syrefen.services.notifications

import androidx.core.app.NotificationCompat

/**
 * Hands each notification to the handler of its type, and shows notifications in the status bar.
 */
interface NotificationsPresenter : NotificationManager {

    /**
     * Shows [notification] in the status bar; [style] fills in its text. Opening it brings the
     * notification back to MainActivity.
     */
    fun showNotification(notification: Notification, style: (NotificationCompat.Builder) -> Unit)

    /** Removes the shown notification with this id. */
    fun dismiss(notificationId: String)
}
