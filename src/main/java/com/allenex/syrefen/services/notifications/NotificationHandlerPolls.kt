/*
 * Handles poll push notifications in two steps. When one arrives, handleSystemNotification stores
 * a record in the notifications repository and posts a system notification, unless the app is in
 * the foreground on that same poll. When it is tapped, openNotification sends analytics, removes
 * the record and compares the poll's event with the current event. On a match, openPoll builds the
 * polls component's React config and navigates to it as a modal; otherwise showIncorrectEventError
 * shows a dialog naming the poll's event. Repository writes block the caller, while event lookups
 * run on the io scheduler and show their results on the main thread.
 */
package com.allenex.syrefen.services.notifications

import android.content.Context
import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationCompat
import com.allenex.syrefen.analytics.Analytics
import com.allenex.syrefen.logging.Logger
import com.allenex.syrefen.multievent.data.EventInfo
import com.allenex.syrefen.polls.data.createPollsState
import com.allenex.syrefen.react.ReactConfig
import com.allenex.syrefen.services.app.AppStateService
import com.allenex.syrefen.services.event.EventsManager
import com.allenex.syrefen.services.navigation.ComponentKey
import com.allenex.syrefen.services.navigation.TraversalManager
import com.allenex.syrefen.services.notifications.data.Notification as Notification2
import com.allenex.syrefen.services.notifications.data.NotificationsRepository
import com.allenex.syrefen.services.web.PresentationStyle
import com.allenex.syrefen.ui.ReactKey
import flow.Flow
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import ru.community.kvalter2017.R

class NotificationHandlerPolls(private val eventsManager: EventsManager,
                               private val eventInfo: EventInfo,
                               private val notifications: NotificationsRepository,
                               private val analytics: Analytics,
                               private val state: AppStateService,
                               private val traversalManager: TraversalManager,
                               private val notificationsPresenter: NotificationsPresenter) : NotificationHandler<Notification.Poll> {
    override fun handleSystemNotification(context: Context, notification: Notification.Poll) {
        // The sender id is both compared with the current screen's componentId and stored with the
        // notification record.
        val pollId = notification.senderId()?.id()
        // Only a ComponentKey on top of the current frame can match; no frame or any other key
        // type gives null, so the notification is shown.
        val currentKey = (traversalManager.getCurrentFrame()?.destination?.top<Any>() as? ComponentKey)
        // Skip the notification while the app is in the foreground showing the same content
        if (state.isForeground() && currentKey != null && pollId != null &&
                pollId == currentKey.componentId) {
            return
        }

        // Without a poll id no record is stored, but the system notification is still posted.
        if (pollId != null) {
            // blockingAwait waits for the write before posting, so the record exists before the
            // notification can be tapped; a failed write throws and nothing is posted.
            notifications.add(Notification2(notification.id, pollId))
                    .blockingAwait()
        }

        // The poll title fills both the collapsed text and BigTextStyle, so long titles can be
        // read when expanded.
        notificationsPresenter.showNotification(notification) { builder ->
            builder.setContentTitle(context.getString(R.string.app_name))
            builder.setContentText(notification.title)
            builder.setStyle(NotificationCompat.BigTextStyle().bigText(notification.title))
        }
    }

    override fun openNotification(context: Context, notification: Notification.Poll) {
        // Sent before any checks, so a tap is counted even when the poll cannot be opened.
        analytics.sendTriggerPoll(notification.message().title)

        val pollId = notification.senderId()?.id()
        if (pollId != null) {
            // Removes the record added in handleSystemNotification, keyed by the same notification
            // id and poll id pair.
            notifications.remove(Notification2(notification.id, pollId))
                    .blockingAwait()
        }

        val eventId = notification.senderId()?.eventId()
        if (eventId == null) {
            Logger.w("Notifications", "Unable to show Poll notification: eventId is missing")
            return
        }

        // Only the first current event id is compared: a poll for event 7 opens while event 7 is
        // current; with event 3 current the error dialog is shown instead.
        val currentEventIdFilter = eventsManager.observeEvent().map { it.id }
        currentEventIdFilter.firstElement()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ currentEventId ->
                    if (currentEventId == eventId) {
                        openPoll(context, notification, eventId)
                    } else {
                        showIncorrectEventError(context, eventId)
                    }
                })
    }

    /**
     * Builds the React navigation key for the event's polls component and sets it on Flow as a
     * modal screen titled with the poll title.
     */
    private fun openPoll(context: Context, poll: Notification.Poll, eventId: Long) {
        // switchMap follows the current event's settings and firstElement takes one snapshot of
        // them.
        eventsManager.observeEvent().switchMap { it.observeSettings() }
                .firstElement()
                .map { requireNotNull(createPollsState(it, eventId, "0.59.5").settings) { "The event has no polls component" } }
                // Pass the poll id to the component through its initial props
                .map { it.copy(properties = (it.properties ?: emptyMap()) + ("pollId" to poll.message().id)) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ react ->
                    Flow.get(context).set(ReactKey(react.eventId,
                            poll.senderId()?.id(),
                            ReactConfig(poll.title, react.path, react.contentType, react.viewType, PresentationStyle.MODAL, react.properties)))
                }, { error ->
                    Logger.d("Notifications", "Unable to show poll notification %s", error.message)
                    // Any failure in the chain, including missing polls settings, ends here with
                    // the poll_cant_open dialog.
                    AlertDialog.Builder(context)
                            .setMessage(R.string.poll_cant_open)
                            .setPositiveButton(R.string.common_ok, null)
                            .show()
                })
    }

    /**
     * Explains that the poll belongs to another event, naming that event when its title can be
     * loaded.
     */
    private fun showIncorrectEventError(context: Context, eventId: Long) {
        // Any error from the lookup falls through to onErrorReturnItem, which gives the generic
        // message.
        eventInfo.event(eventId).toSingle()
                .map { event ->
                    if (!event.title.isNullOrEmpty()) {
                        // A non-empty event title is put into the formatted message; null or empty
                        // titles use the generic text.
                        context.resources.getString(R.string.poll_incorrect_event_error_format, event.title)
                    } else {
                        context.resources.getString(R.string.poll_incorrect_event_error)
                    }
                }
                .onErrorReturnItem(context.resources.getString(R.string.poll_incorrect_event_error))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { alertMessage ->
                    AlertDialog.Builder(context)
                            .setMessage(alertMessage)
                            .setPositiveButton(R.string.common_ok, null)
                            .show()
                }
    }
}
