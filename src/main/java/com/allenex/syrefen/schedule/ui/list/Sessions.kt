/*
 * Builds the list of sessions for one tag or one location. The Type picks which repository query
 * runs for the event, this device and the entity id. The sessions are grouped by day and flattened
 * into rows: a day header, then that day's items. SessionsListView subscribes to the row stream
 * and sends taps to the router passed in.
 */
package com.allenex.syrefen.schedule.ui.list

import android.content.Context
import android.view.View
import com.allenex.syrefen.db.sqldelight.TagVisibility
import com.allenex.syrefen.schedule.data.SessionsRepository
import com.allenex.syrefen.schedule.data.model.Session
import com.allenex.syrefen.schedule.ui.common.data.LocationMode
import com.allenex.syrefen.schedule.ui.common.data.SessionItems
import com.allenex.syrefen.schedule.ui.common.data.groupedByDay
import com.syrefen.device.DeviceIdProvider
import io.reactivex.Observable
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * The sessions of one tag or one location, by day.
 */
object Sessions {

    /** What the entity id of the list names. */
    enum class Type { TAG, LOCATION }

    interface ViewFactory {
        fun create(context: Context, eventId: Long, entityId: Long, type: Type, router: SessionsListRouter): View
    }

    internal class DefaultViewFactory : ViewFactory, KoinComponent {
        private val sessions: SessionsRepository by inject()
        private val deviceId: DeviceIdProvider by inject()

        /** Day headers, each followed by the day's sessions in time order. */
        fun rows(eventId: Long, entityId: Long, type: Type): Observable<List<SessionsListRow>> {
            // Both queries take the device id as well as the event and the entity.
            val found: Observable<List<Session>> = when (type) {
                Type.TAG -> sessions.sessionsForTag(eventId, deviceId.id, entityId)
                Type.LOCATION -> sessions.sessionsForLocation(eventId, deviceId.id, entityId)
            }
            // Example: sessions on two days give Day, that day's items, Day, the next day's items.
            // Items use LocationMode.SINGLE and 0 as passed, and the predicate keeps only entries
            // whose visibility is VISIBLE_IN_SCHEDULE.
            return found.map { records ->
                records.groupedByDay().flatMap { day ->
                    listOf<SessionsListRow>(SessionsListRow.Day(day.date)) +
                        SessionItems.create(day.sessions, LocationMode.SINGLE, 0) { it.visibility == TagVisibility.VISIBLE_IN_SCHEDULE }
                            .map { SessionsListRow.Item(it) }
                }
            }
        }

        /**
         * The row stream goes to the view unsubscribed; the view subscribes only while it is
         * attached.
         */
        override fun create(context: Context, eventId: Long, entityId: Long, type: Type, router: SessionsListRouter): View =
            SessionsListView(context, rows(eventId, entityId, type), router)
    }
}
