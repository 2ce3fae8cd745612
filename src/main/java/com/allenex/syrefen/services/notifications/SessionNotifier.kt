/*
 * Handles taps on session notifications. Report-style sessions of the currently open event open
 * their details screen, and other found sessions show the notification's message in a dialog.
 * openNotification looks up the session's style; for REPORT it takes the first current-event
 * snapshot and compares its id with the notification's eventId. The lookup runs on io, and
 * SessionDetailsHandler receives the boolean on the main thread.
 */
package com.allenex.syrefen.services.notifications

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.allenex.syrefen.db.sqldelight.SessionStyle
import com.allenex.syrefen.schedule.data.SessionsRepository
import com.allenex.syrefen.services.event.EventSnapshot
import com.allenex.syrefen.services.event.EventsManager
import com.allenex.syrefen.ui.sessions.SessionKey
import flow.Flow
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import ru.community.kvalter2017.R

class SessionNotifier(
    private val events: EventsManager,
    private val sessions: SessionsRepository
) : NotificationHandler<Notification.Session> {

    override fun openNotification(context: Context, notification: Notification.Session) {
        // If no style is found, the Maybe completes empty, the consumer never runs and nothing is
        // shown.
        sessions.getStyle(notification.eventId, notification.sessionId)
            .flatMap { style ->
                if (style == SessionStyle.REPORT) {
                    events.observeEvent()
                        .map(SessionEventIdMapper)
                        .firstElement()
                        .defaultIfEmpty(-1L)
                        .map { eventId -> eventId == notification.eventId }
                } else {
                    Maybe.just(false)
                }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(SessionDetailsHandler(context, notification))
    }

    override fun handleSystemNotification(context: Context, notification: Notification.Session) {
        // do nothing
    }

    private class SessionDetailsHandler(
        private val context: Context,
        private val session: Notification.Session
    ) : Consumer<Boolean> {

        override fun accept(showSessionDetails: Boolean) {
            handleSessionDetails(showSessionDetails)
        }

        private fun handleSessionDetails(showSessionDetails: Boolean) {
            // True opens SessionKey with the session's event, id and title through Flow; false
            // shows session.message with an OK button that closes it.
            if (showSessionDetails) {
                Flow.get(context)
                    .set(SessionKey(session.eventId, session.sessionId, session.title))
            } else {
                AlertDialog.Builder(context)
                    .setMessage(session.message)
                    .setPositiveButton(R.string.common_ok, null)
                    .show()
            }
        }

    }

    /**
     * Holds no state, so one object serves every subscription.
     */
    private object SessionEventIdMapper : Function<EventSnapshot, Long?> {

        override fun apply(it: EventSnapshot) = it.id

    }

}
