/*
 * Keeps local reminders in step with this device's favourite sessions. start() watches a database
 * query of favourite report and event sessions on the IO dispatcher and passes each new result
 * list to update(). update schedules one reminder per upcoming session and cancels those from the
 * previous run that are now absent. The map of scheduled notifications, keyed by notification ID,
 * is the only state carried between runs.
 */
package com.allenex.syrefen.services.favorites

import android.content.Context
import com.allenex.syrefen.db.sqldelight.CoreDatabase
import com.allenex.syrefen.db.sqldelight.FavoriteSessionAlarmData
import com.allenex.syrefen.db.sqldelight.FavoriteType
import com.allenex.syrefen.db.sqldelight.SessionStyle
import com.allenex.syrefen.favorites.FavoritesAlarmsService
import com.allenex.syrefen.logging.Logger
import com.allenex.syrefen.services.locale.AppLocales
import com.allenex.syrefen.services.notifications.Notification
import com.allenex.syrefen.services.notifications.NotificationScheduler
import com.squareup.sqldelight.runtime.coroutines.asFlow
import com.squareup.sqldelight.runtime.coroutines.mapToList
import com.syrefen.device.DeviceIdProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import ru.community.kvalter2017.R
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Watches the favourite sessions of this device and keeps one alarm per session, [LEAD_MINUTES]
 * before it starts; a session no longer favourite loses its alarm.
 */
class FavoritesAlarmsServiceImpl(
    private val context: Context,
    private val deviceId: DeviceIdProvider,
    private val database: CoreDatabase,
    private val scheduler: NotificationScheduler,
    private val locales: AppLocales
) : FavoritesAlarmsService {

    /**
     * Replaced whole by each update and read only to find which reminders to cancel.
     */
    private var scheduled = emptyMap<String, Notification.Session>()

    override fun start() {
        database.sessionQueries()
            .favoriteSessionAlarm(deviceId.id, FavoriteType.SESSION, SessionStyle.REPORT, SessionStyle.EVENT)
            .asFlow()
            .mapToList(Dispatchers.IO)
            .onEach { update(it) }
            .launchIn(GlobalScope)
    }

    @Synchronized
    private fun update(sessions: List<FavoriteSessionAlarmData>) {
        // One clock reading serves the whole batch.
        val now = System.currentTimeMillis()
        // When a session is stored in two locales, the row in the app's current locale sorts
        // first, so distinctBy keeps that one. A session at 10:00 passes the filter only while now
        // is before 09:45. A session at 09:50 checked at 09:40 is already inside the lead window
        // and is dropped.
        val alarms = sessions
            // A session is stored once per content locale: the app's locale is taken first.
            .sortedByDescending { it.contentLocale == locales.current().code }
            .distinctBy { it.eventId to it.entityId }
            .filter { it.startDateUtc.time - LEAD_MILLIS > now }
            .associate { session ->
                val notification = Notification.Session(
                    "session-${session.eventId}-${session.entityId}",
                    session.title,
                    context.getString(R.string.favorite_session_alarm, LEAD_MINUTES),
                    session.eventId,
                    session.entityId
                )
                // Each update schedules every remaining session again, not only new ones.
                scheduler.schedule(notification, Date(session.startDateUtc.time - LEAD_MILLIS))
                // The ID depends only on the event and session, so a session keeps its key across
                // runs. Keys from the last run that are now absent, such as unfavourited sessions
                // or ones within 15 minutes of starting, are cancelled.
                notification.id to notification
            }

        (scheduled - alarms.keys).values.forEach { scheduler.cancel(it) }
        scheduled = alarms
        Logger.info("Favorites", "${alarms.size} session reminder(s) scheduled")
    }

    companion object {
        /**
         * Used in the reminder text and, through LEAD_MILLIS, for both the reminder time and the
         * cut-off.
         */
        const val LEAD_MINUTES = 15L
        private val LEAD_MILLIS = TimeUnit.MINUTES.toMillis(LEAD_MINUTES)
    }
}
