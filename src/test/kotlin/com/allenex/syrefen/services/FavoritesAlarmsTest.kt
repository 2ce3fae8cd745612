/*
 * Follows a favourite session's reminder from the database to a shown notification and back. The
 * favourites service schedules an alarm for an upcoming favourite. The alarm's intent is sent, and
 * the presenter shows the reminder. Deleting the favourite then removes the alarm. The file
 * database is registered in DatabaseHolder when the test instance is created. Koin provides the
 * presenter only while the intent is delivered.
 */
package com.allenex.syrefen.services

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import com.allenex.syrefen.db.sqldelight.DatabaseHolder
import com.allenex.syrefen.db.sqldelight.EntityKeys
import com.allenex.syrefen.db.sqldelight.FavoriteType
import com.allenex.syrefen.db.sqldelight.Session2
import com.allenex.syrefen.db.sqldelight.SessionStyle
import com.allenex.syrefen.services.app.SharedPreferencesStore
import com.allenex.syrefen.services.favorites.FavoritesAlarmsServiceImpl
import com.allenex.syrefen.services.locale.DefaultAppLocaleManager
import com.allenex.syrefen.services.notifications.Notification
import com.allenex.syrefen.services.notifications.NotificationSchedulerImpl
import com.allenex.syrefen.services.notifications.NotificationsPresenter
import com.allenex.syrefen.services.notifications.NotificationsPresenterImpl
import com.allenex.syrefen.waitUntil
import com.squareup.sqldelight.android.AndroidSqliteDriver
import com.syrefen.device.DeviceIdProvider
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
class FavoritesAlarmsTest {

    private val context = RuntimeEnvironment.getApplication() as Context
    private val db = DatabaseHolder.set(AndroidSqliteDriver(DatabaseHolder.schema, context, "favorites.db"))
    private val alarms = shadowOf(context.getSystemService(AlarmManager::class.java))

    /**
     * Builds a one-hour session of event 7 in locale "ru-RU", keyed by EntityKeys.compositeKey.
     */
    private fun session(id: Long, title: String, start: Long) = Session2.Impl(EntityKeys.compositeKey(id, 7, "ru-RU"), id, 7, "ru-RU",
        title, Date(start), Date(start), Date(start + 3600_000), Date(start + 3600_000), null, null, null, null, SessionStyle.EVENT, java.util.EnumSet.noneOf(com.allenex.syrefen.db.sqldelight.SessionAdvancedSettings::class.java))

    /**
     * Polls until the shadow alarm manager holds exactly count alarms.
     */
    private fun awaitAlarms(count: Int) = waitUntil(idle = false) { alarms.scheduledAlarms.size == count }

    @Test
    fun favouriteSessionGetsAReminderThatFiresUntilItIsNoLongerFavourite() {
        // The session starts an hour ahead, so its reminder time is still in the future.
        val start = System.currentTimeMillis() + 3600_000
        db.sessionQueries().insert(session(1, "Keynote", start))
        // This session started an hour ago. Although it is a favourite, only the upcoming
        // session's alarm is expected.
        db.sessionQueries().insert(session(2, "Past talk", System.currentTimeMillis() - 3600_000))
        // Both favourites belong to device "device", the id DeviceIdProvider returns to the
        // service below.
        listOf(1L, 2L).forEach { db.favoriteQueries().insert(7, "device", null, it, FavoriteType.SESSION, false, null) }

        val locales = DefaultAppLocaleManager(SharedPreferencesStore(context, "fav"), listOf("ru-RU"), "ru-RU", false)
        FavoritesAlarmsServiceImpl(context, DeviceIdProvider { "device" }, db, NotificationSchedulerImpl(context), locales).start()

        awaitAlarms(1)
        val alarm = alarms.scheduledAlarms.single()
        // The reminder fires 15 minutes before the start: with the start at now + 3 600 000 ms,
        // the alarm is due at now + 2 700 000 ms.
        assertEquals(start - 15 * 60_000, alarm.triggerAtTime)
        // The notification travels as a Parcelable inside a bundle extra, and both the extra and
        // the Parcelable use the key "notification".
        val reminder = shadowOf(alarm.operation).savedIntent.getBundleExtra("notification")!!.getParcelable<Notification>("notification") as Notification.Session
        assertEquals(listOf("Keynote", 7L, 1L), listOf(reminder.title, reminder.eventId, reminder.sessionId))

        // The alarm goes off: its intent reaches the receiver the manifest registers, which shows the reminder.
        val presenter = NotificationsPresenterImpl(context).apply { start() }
        // Registers the already started presenter so the intent's receiver can obtain it.
        startKoin { modules(module { single<NotificationsPresenter> { presenter } }) }
        try {
            alarm.operation!!.send()
            // Runs the work posted to the main looper by the broadcast before the shown
            // notifications are read.
            shadowOf(Looper.getMainLooper()).idle()
        } finally {
            // Stopping in finally keeps Koin from staying started if sending fails.
            stopKoin()
        }
        val shown = shadowOf(shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.single())
        assertEquals(listOf("Keynote", reminder.message), listOf(shown.contentTitle, shown.contentText))

        // Marks favourite 1 as deleted instead of removing the row. The wait below expects the
        // service to cancel its alarm in response.
        db.favoriteQueries().setDeleted(true, db.favoriteQueries().favorites(7, "device", 1, FavoriteType.SESSION).executeAsOne().id)
        awaitAlarms(0)
        assertNull(alarms.nextScheduledAlarm)
    }
}
