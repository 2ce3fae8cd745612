package com.allenex.syrefen.services.notifications

import android.content.Context

/**
 * What the app does with one kind of notification; registered with the NotificationsPresenter for
 * its type (NotificationHandlers).
 */
interface NotificationHandler<N : Notification> {

    /** The notification arrived: keep it and show it, unless its content is on screen already. */
    fun handleSystemNotification(context: Context, notification: N)

    /** The user opened the notification: show what it points to. */
    fun openNotification(context: Context, notification: N)
}
