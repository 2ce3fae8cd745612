package com.allenex.syrefen.services.notifications

import android.content.Context
import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationCompat
import com.allenex.syrefen.api.content.entities.ReactNativeComponent
import com.allenex.syrefen.logging.Logger
import com.allenex.syrefen.multievent.data.Event
import com.allenex.syrefen.multievent.data.EventInfo
import com.allenex.syrefen.services.app.AppStateService
import com.allenex.syrefen.services.event.EventComponent
import com.allenex.syrefen.services.event.EventComponentReactView
import com.allenex.syrefen.services.event.EventComponentViewKeyFactory
import com.allenex.syrefen.services.event.EventSnapshot
import com.allenex.syrefen.services.event.EventsManager
import com.allenex.syrefen.services.navigation.ComponentKey
import com.allenex.syrefen.services.navigation.TraversalManager
import com.allenex.syrefen.services.navigation.ViewKey
import com.allenex.syrefen.services.notifications.data.Notification as NotificationEntry
import com.allenex.syrefen.services.notifications.data.NotificationsRepository
import com.allenex.syrefen.services.web.PresentationStyle
import com.allenex.syrefen.ui.ReactKey
import flow.Direction
import flow.Flow
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import ru.community.kvalter2017.R

class NotificationHandlerFeed(
        private val eventsManager: EventsManager,
        private val eventInfo: EventInfo,
        private val notifications: NotificationsRepository,
        private val state: AppStateService,
        private val traversalManager: TraversalManager,
        private val notificationsPresenter: NotificationsPresenter) : NotificationHandler<Notification.Feed> {

    override fun handleSystemNotification(context: Context, notification: Notification.Feed) {
        val componentId = notification.feedInfo?.componentId
        val current = traversalManager.getCurrentFrame()?.destination?.top<Any>()

        // The feed is already on screen, no need to notify
        if (state.isForeground()) {
            // Suppression applies only while the app is in the foreground and the top screen is a
            // ComponentKey for this same feed. In the background the user is always notified.
            when (current) {
                is ComponentKey -> if (componentId != null && componentId == current.componentId) return
            }
        }

        // The unread entry is recorded only when the feed has a componentId. The add is started
        // here and its result is not awaited.
        componentId?.let {
            notifications.add(NotificationEntry(notification.authorId, it))
                    .subscribe()
        }

        // The app name is the title and the feed text is the body. BigTextStyle lets long text
        // show in full when expanded.
        notificationsPresenter.showNotification(notification) { builder ->
            builder.setContentTitle(context.getString(R.string.app_name))
            builder.setContentText(notification.title)
            val style = NotificationCompat.BigTextStyle()
            style.bigText(notification.title)
            builder.setStyle(style)
        }
    }

    override fun openNotification(context: Context, notification: Notification.Feed) {
        val componentId = notification.feedInfo?.componentId
        if (componentId == null) {
            Logger.log("Notifications", "Unable to show Feed notification: componentId is missing")
            return
        }

        // The unread entry is cleared before the eventId check, so it is removed even when the
        // feed cannot be opened.
        notifications.remove(NotificationEntry(notification.authorId, componentId)).subscribe()

        val eventId = notification.feedInfo?.eventId
        if (eventId == null) {
            Logger.log("Notifications", "Unable to show Feed notification: eventId is missing")
            return
        }

        // Only the first selected-event value is used. A feed from the selected event opens
        // directly. A feed from another event only shows an alert, and the selected event is not
        // switched.
        eventsManager.observeEvent()
                .map(EventIdMapper.INSTANCE)
                .firstElement()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { currentEventId ->
                    if (currentEventId == eventId)
                        openComponent(context, componentId, notification)
                    else
                        openEvent(context, eventId)
                }

    }

    private fun openComponent(context: Context, componentId: String, feed: Notification.Feed) {
        eventsManager.observeEvent()
                .flatMap(EventComponentsMapper.INSTANCE)
                .firstElement()
                .map(ComponentFinder(componentId))
                .map(ReactKeyMapper.INSTANCE)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(FeedScreenOpener(context, feed), FeedErrorAlert(context))
    }

    private fun openEvent(context: Context, eventId: Long) {
        // A load error, or an event with no title, falls back to the generic incorrect-event
        // message.
        eventInfo.event(eventId).toSingle()
                .map(IncorrectEventMessageMapper(context))
                .onErrorReturnItem(context.resources.getString(R.string.feed_incorrect_event_error))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(MessageAlert(context))
    }

    private class EventIdMapper private constructor() : Function<EventSnapshot, Long?> {

        override fun apply(eventSnapshot: EventSnapshot): Long? {
            return eventSnapshot.id
        }

        companion object {

            val INSTANCE = EventIdMapper()
        }
    }

    private class EventComponentsMapper private constructor() : Function<EventSnapshot, ObservableSource<out List<EventComponent<*>>>> {

        override fun apply(eventSnapshot: EventSnapshot): ObservableSource<out List<EventComponent<*>>> {
            return eventSnapshot.observeComponents()
        }

        companion object {

            val INSTANCE = EventComponentsMapper()
        }
    }

    private class ComponentFinder(private val componentId: String) : Function<List<EventComponent<*>>, EventComponentReactView> {

        override fun apply(components: List<EventComponent<*>>): EventComponentReactView {
            // If no component has this id, or it is not a React view, the cast throws inside map
            // and the error reaches FeedErrorAlert instead of opening a screen.
            return components.firstOrNull { component -> component.id() == componentId } as EventComponentReactView
        }
    }

    private class ReactKeyMapper private constructor() : Function<EventComponentReactView, ReactKey> {

        override fun apply(eventComponentReactView: EventComponentReactView): ReactKey {
            // A key of any other type makes this cast throw, which also ends in FeedErrorAlert.
            return EventComponentViewKeyFactory().key(eventComponentReactView) as ReactKey
        }

        companion object {

            val INSTANCE = ReactKeyMapper()
        }
    }

    private class FeedScreenOpener(private val context: Context, private val feed: Notification.Feed) : Consumer<ReactKey> {

        override fun accept(reactKey: ReactKey) {
            openFeed(reactKey)
        }

        // Keeps the back stack below the first social feed screen and opens the feed modally on top of it
        private fun openFeed(reactKey: ReactKey) {
            val flow = Flow.get(context)
            // The builder starts from the current history and is cleared, so only the filtered
            // keys plus the new feed key end up in it.
            val history = flow.history.buildUpon()
            history.clear()
            val newHistory = ArrayList<ViewKey>()
            // Walks the stack from the bottom and stops at the first ReactKey whose view type is
            // SOCIAL_FEED, so that screen and everything above it are dropped and the new feed
            // replaces an earlier one instead of stacking on it. If no feed screen is found, the
            // whole stack is kept.
            for (key in flow.history.reverseIterator<ViewKey>()) {
                if (key is ReactKey) {
                    if (key.config.viewType == ReactNativeComponent.ReactViewType.SOCIAL_FEED) break

                }
                newHistory.add(key)
            }

            history.pushAll(newHistory)
            // The notification props are added after the component's own properties, so on a
            // shared key the notification value wins. A null map on either side counts as empty.
            val newConfig = reactKey.config.copy(
                    style = PresentationStyle.MODAL,
                    properties = reactKey.config.properties.orEmpty() + feed.content.props.orEmpty())
            val key = reactKey.copy(config = newConfig)
            history.push(key)
            flow.setHistory(history.build(), Direction.FORWARD)
        }
    }

    private class FeedErrorAlert(private val context: Context) : Consumer<Throwable> {

        override fun accept(throwable: Throwable) {
            Logger.logFormat("Notifications", "Unable to show feed notification %s", throwable.message)

            AlertDialog.Builder(context)
                    .setMessage(R.string.feed_cant_open)
                    .setPositiveButton(R.string.common_ok, null)
                    .show()
        }
    }

    private class IncorrectEventMessageMapper(private val context: Context) : Function<Event, String> {

        override fun apply(eventInfo: Event): String {
            return if (eventInfo.title.isNullOrEmpty())
                context.resources.getString(R.string.feed_incorrect_event_error)
            else
                context.resources.getString(R.string.feed_incorrect_event_error_format, eventInfo.title)
        }
    }

    private class MessageAlert(private val context: Context) : Consumer<String> {

        override fun accept(message: String) {
            showMessage(message)
        }

        private fun showMessage(message: String) {
            AlertDialog.Builder(context)
                    .setMessage(message)
                    .setPositiveButton(R.string.common_ok, null)
                    .show()
        }
    }

}
