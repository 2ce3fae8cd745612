package com.allenex.syrefen.services.notifications

import java.util.Date

/**
 * Shows local notifications (reminders) at a given time.
 */
interface NotificationScheduler {

    /** Shows [notification] at [time]; scheduling the same notification again moves it. */
    fun schedule(notification: Notification, time: Date)

    fun cancel(notification: Notification)
}
