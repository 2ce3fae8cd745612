/*
 * The PendingIntent built from the notification's id is the handle for both schedule() and
 * cancel(). The same action and request code make the system treat them as one alarm. The
 * notification rides in the broadcast extras, and AlarmReceiver reads it back, picks the text and
 * passes it to the NotificationsPresenter from Koin.
 */
package com.allenex.syrefen.services.notifications

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.AlarmManagerCompat
import androidx.core.app.NotificationCompat
import androidx.core.content.getSystemService
import androidx.core.os.bundleOf
import com.allenex.syrefen.logging.Logger
import org.koin.core.KoinComponent
import org.koin.core.get
import java.util.Date

/**
 * Schedules each reminder with the AlarmManager; when it goes off, [AlarmReceiver] shows it.
 */
class NotificationSchedulerImpl(private val context: Context) : NotificationScheduler {

    override fun schedule(notification: Notification, time: Date) {
        Logger.info("Notifications", "Scheduling ${notification.id} at $time")
        // The alarm is exact and may fire while the device is idle, so the reminder is not
        // postponed; requireNotNull throws if the AlarmManager service is missing.
        AlarmManagerCompat.setExactAndAllowWhileIdle(requireNotNull(context.getSystemService<AlarmManager>()),
            AlarmManager.RTC_WAKEUP, time.time, pendingIntent(notification))
    }

    override fun cancel(notification: Notification) {
        // The rebuilt intent only has to match the scheduled one in action and component for the
        // alarm to be cancelled; extras are not compared.
        context.getSystemService<AlarmManager>()?.cancel(pendingIntent(notification))
    }

    private fun pendingIntent(notification: Notification): PendingIntent {
        val intent = Intent(context, AlarmReceiver::class.java)
            .setAction(notification.id)
            // Wrapped in a bundle of its own: the system adds its alarm count to the extras without
            // having to read the app's class.
            .putExtra(NotificationsPresenterImpl.EXTRA_NOTIFICATION, bundleOf(NotificationsPresenterImpl.EXTRA_NOTIFICATION to notification))
        // Request code 0 is shared by all alarms: the action alone tells them apart, and
        // FLAG_UPDATE_CURRENT puts the newest extras into an existing one.
        return PendingIntent.getBroadcast(context, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    class AlarmReceiver : BroadcastReceiver(), KoinComponent {

        override fun onReceive(context: Context, intent: Intent) {
            // An intent without the bundle or the notification is ignored.
            val notification = intent.getBundleExtra(NotificationsPresenterImpl.EXTRA_NOTIFICATION)
                ?.getParcelable<Notification>(NotificationsPresenterImpl.EXTRA_NOTIFICATION) ?: return
            // Local reminders carry their own message text; other kinds repeat the title as the
            // body.
            val message = when (notification) {
                is Notification.Session -> notification.message
                is Notification.MeetingsTimeSettings -> notification.message
                else -> notification.title
            }

            get<NotificationsPresenter>().showNotification(notification) { builder ->
                builder.setContentTitle(notification.title)
                builder.setContentText(message)
                builder.setStyle(NotificationCompat.BigTextStyle().bigText(message))
            }
        }
    }
}
