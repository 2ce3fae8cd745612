/*
 * Dispatches notifications by their runtime class to the handler registered for that class, and
 * posts status-bar notifications on one channel. register() must run for a class before display()
 * or handle() can reach it; otherwise the notification is only logged. Handlers live in a
 * concurrent map, so registration and dispatch may run on different threads. A shown notification
 * is keyed by its id plus a fixed number, so dismiss(id) reaches the one showNotification() posted
 * under that id.
 */
package com.allenex.syrefen.services.notifications

import android.app.NotificationChannel
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.allenex.syrefen.logging.Logger
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.koin.core.KoinComponent
import org.koin.core.get
import ru.community.kvalter2017.R
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass

class NotificationsPresenterImpl(private val context: Context) : NotificationsPresenter, KoinComponent {

    private val handlers = ConcurrentHashMap<KClass<out Notification>, NotificationHandler<out Notification>>()

    override fun start() {
        // Channels exist only from API 26; below that, the builder's channel id is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name),
                android.app.NotificationManager.IMPORTANCE_DEFAULT)
            NotificationManagerCompat.from(context).createNotificationChannel(channel)
        }
    }

    override fun register(notification: KClass<out Notification>, handler: NotificationHandler<out Notification>) {
        // A second registration for the same class replaces the first.
        handlers[notification] = handler
    }

    override fun <N : Notification> display(appContext: Context, notification: N) {
        handlerOf(notification)?.handleSystemNotification(appContext, notification)
    }

    override fun <N : Notification> handle(appContext: Context, notification: N) {
        handlerOf(notification)?.openNotification(appContext, notification)
    }

    override fun subscribeTags(tags: List<String>) {
        val repository = get<NotificationTagRepository>()
        // The tags are written in a coroutine on GlobalScope, so this call returns before they are
        // stored.
        GlobalScope.launch { repository.addAll(tags.map(::NotificationTag)) }
    }

    override fun showNotification(notification: Notification, style: (NotificationCompat.Builder) -> Unit) {
        // Falls back to an empty intent when the package has no launch activity; SINGLE_TOP
        // delivers the tap to a MainActivity already on top instead of starting a new one.
        val intent = (context.packageManager.getLaunchIntentForPackage(context.packageName) ?: Intent())
            .setPackage(context.packageName)
            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            .putExtra(EXTRA_NOTIFICATION, notification)

        // The request code comes from id.hashCode(), so each notification gets its own
        // PendingIntent, and FLAG_UPDATE_CURRENT does not overwrite another notification's extra.
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setAutoCancel(true)
            .setContentIntent(PendingIntent.getActivity(context, notification.id.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
        style(builder)

        // Tag is the id and the number is fixed: posting the same id again replaces the shown
        // notification, while different ids show side by side.
        NotificationManagerCompat.from(context).notify(notification.id, NOTIFICATION_ID, builder.build())
    }

    override fun dismiss(notificationId: String) {
        NotificationManagerCompat.from(context).cancel(notificationId, NOTIFICATION_ID)
    }

    @Suppress("UNCHECKED_CAST")
    private fun <N : Notification> handlerOf(notification: N): NotificationHandler<N>? {
        // Looked up by exact runtime class, so a subclass of a registered class finds no handler;
        // the unchecked cast relies on register() pairing each class with a handler for that
        // class.
        val handler = handlers[notification::class] as NotificationHandler<N>?
        if (handler == null) {
            Logger.w("Notifications", "No handler for ${notification::class.simpleName}")
        }
        return handler
    }

    companion object {
        /** The extra MainActivity reads the notification from. */
        const val EXTRA_NOTIFICATION = "notification"

        private const val CHANNEL_ID = "notifications"
        private const val NOTIFICATION_ID = 1
    }
}
