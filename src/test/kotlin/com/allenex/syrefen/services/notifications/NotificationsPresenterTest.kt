/*
 * Checks NotificationsPresenterImpl end to end. A JSON payload is parsed into a typed Notification
 * and displayed through its registered handler. The shown notification's tap intent carries the
 * notification, and handing that back to the presenter reaches the handler's openNotification.
 * Dismissing by id removes it. A reminder scheduled with NotificationSchedulerImpl goes through
 * AlarmManager and its receiver. A chat message is shown in messaging style. Koin holds this
 * presenter and a tag repository, so code that resolves them from Koin gets the instance the test
 * drives.
 */
package com.allenex.syrefen.services.notifications

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import com.allenex.syrefen.services.app.SharedPreferencesStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class NotificationsPresenterTest {

    private val context = RuntimeEnvironment.getApplication() as Context
    private val presenter = NotificationsPresenterImpl(context)
    private val manager = context.getSystemService(NotificationManager::class.java)

    init {
        startKoin {
            modules(module {
                single<NotificationsPresenter> { presenter }
                single<NotificationTagRepository> { DefaultNotificationTagsRepository(SharedPreferencesStore(context, "tags")) }
            })
        }
        presenter.start()
    }

    @After
    fun tearDown() = stopKoin()

    /**
     * single() fails unless exactly one notification is shown; the result is the saved intent
     * behind its content PendingIntent.
     */
    private fun shownIntent(): Intent =
        shadowOf(shadowOf(manager).allNotifications.single().contentIntent).savedIntent

    @Test
    fun pushIsHandedToItsHandlerAndTheShownNotificationOpensIt() {
        // The "web" type selects Notification.Web; sender.eventId is 7 and page.url is the link.
        val web = Notification.fromPayload(
            """{"type":"web","id":"n1","title":"Agenda updated","sender":{"id":"c1","eventId":7},"page":{"url":"https://example.org"}}"""
        ) as Notification.Web
        val opened = mutableListOf<Notification.Web>()
        presenter.register(Notification.Web::class, object : NotificationHandler<Notification.Web> {
            // The handler shows the notification with its title as content text.
            override fun handleSystemNotification(context: Context, notification: Notification.Web) =
                presenter.showNotification(notification) { it.setContentText(notification.title) }

            override fun openNotification(context: Context, notification: Notification.Web) {
                opened += notification
            }
        })

        presenter.display(context, web)
        // What the tap would carry is handed back to handle, which should reach openNotification
        // once, with a notification equal to the original.
        val tapped = shownIntent().getParcelableExtra<Notification>("notification")!!
        presenter.handle(context, tapped)

        assertEquals(listOf(web), opened)
        // url comes from page.url and the event id from sender.eventId in the payload.
        assertEquals("https://example.org", opened.single().message().url)
        assertEquals(7L, opened.single().senderId()?.eventId())
        // Dismissing by the payload id n1 leaves no notification shown.
        presenter.dismiss("n1")
        assertEquals(0, shadowOf(manager).allNotifications.size)
        // An unknown type parses to null rather than throwing.
        assertNull(Notification.fromPayload("""{"type":"unknown","id":"n2"}"""))
    }

    @Test
    fun scheduledReminderIsShownWhenItsAlarmGoesOff() {
        val session = Notification.Session("s-1", "Keynote", "Starts in 15 minutes", 7, 100)
        // One minute ahead, so the alarm is scheduled for the future.
        val time = Date(System.currentTimeMillis() + 60_000)
        NotificationSchedulerImpl(context).schedule(session, time)

        val alarm = shadowOf(context.getSystemService(AlarmManager::class.java)).nextScheduledAlarm!!
        // The alarm fires at exactly the requested time.
        assertEquals(time.time, alarm.triggerAtTime)
        val intent = shadowOf(alarm.operation).savedIntent
        // The receiver is called with the alarm's saved intent, as the system would do when the
        // alarm goes off.
        NotificationSchedulerImpl.AlarmReceiver().onReceive(context, intent)

        // The shown notification's tap intent carries the scheduled session unchanged.
        assertEquals(session, shownIntent().getParcelableExtra<Notification>("notification"))
    }

    @Test
    fun messageIsShownAsAConversationWithTheSender() {
        val chat = Notification.Chat("c-1", "New message", Notification.Recipient(7, 42),
            Notification.Chat.Message("m-1", 31, "Ann Lee", null, null, "See you at 10", Date(1_000)))
        // The notification is built with the sender name, the text and the message time in
        // milliseconds.
        presenter.showNotification(chat) { it.setMessage(context, "Ann Lee", chat.message.text, chat.message.date.time, null) }

        val style = androidx.core.app.NotificationCompat.MessagingStyle
            .extractMessagingStyleFromNotification(shadowOf(manager).allNotifications.single())!!
        val message = style.messages.single()
        // The first message of the extracted style keeps the person, the text and the 1,000 ms
        // timestamp.
        assertEquals(listOf("Ann Lee", "See you at 10", 1_000L), listOf(message.person?.name, message.text, message.timestamp))
    }
}
