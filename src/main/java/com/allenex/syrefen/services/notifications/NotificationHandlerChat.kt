/*
 * Handles chat push notifications in two steps. When one arrives, handleSystemNotification stores
 * the message in the chat repository under the notification's profile. It then posts a system
 * notification, with the sender's thumbnail when the attendee record has one, unless the app is in
 * the foreground on that sender's attendee screen. When the user opens the notification,
 * openNotification checks that the profile stored for the notification's event matches the
 * notification's profile. On a match, showChatNotification navigates with Flow to the sender;
 * otherwise showEventLoginError shows a dialog.
 */
package com.allenex.syrefen.services.notifications

import android.annotation.SuppressLint
import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.allenex.syrefen.attendees.data.AttendeeRole
import com.allenex.syrefen.attendees.data.AttendeesDao
import com.allenex.syrefen.attendees.ui.details.AttendeeDetailsTab
import com.allenex.syrefen.chats.data.ChatMessage
import com.allenex.syrefen.chats.data.ChatRepository
import com.allenex.syrefen.logging.Logger
import com.allenex.syrefen.multievent.data.EventInfo
import com.allenex.syrefen.profile.data.ProfileRepository
import com.allenex.syrefen.services.app.AppStateService
import com.allenex.syrefen.services.event.EventsManager
import com.allenex.syrefen.services.navigation.AttendeeScreen
import com.allenex.syrefen.services.navigation.TraversalManager
import com.allenex.syrefen.ui.ChatKey
import com.allenex.syrefen.ui.attendees.AttendeeKey
import flow.Flow
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import ru.community.kvalter2017.R

/**
 * Each entry point does nothing when extra or the id it needs is null: profileId on arrival, both
 * eventId and profileId on opening.
 */
class NotificationHandlerChat(
    private val state: AppStateService,
    private val events: EventsManager,
    private val eventInfo: EventInfo,
    private val attendees: AttendeesDao,
    private val profiles: ProfileRepository,
    private val chats: ChatRepository,
    private val traversal: TraversalManager,
    private val notificationsPresenter: NotificationsPresenter
) : NotificationHandler<Notification.Chat> {

    /**
     * Carries the notification and the sender's thumbnail together to the subscriber; image is
     * null when no attendee or thumbnail is found.
     */
    private class ChatNotification(@JvmField val chat: Notification.Chat, @JvmField val image: String?)

    /**
     * Created and updated dates both take the notification time in milliseconds, and the message
     * is stored as SYNCED.
     */
    private fun toChatMessage(chat: Notification.Chat) = with(chat) {
        ChatMessage(
            id = message.uuid,
            type = ChatMessage.Type.UNSPECIFIED,
            message = message.text,
            createdDate = message.date.time,
            updatedDate = message.date.time,
            attendeeId = message.attendeeId,
            // The room is the one with the sender: insertMessage puts the message in it.
            roomId = "",
            status = ChatMessage.Status.SYNCED,
            localId = null
        )
    }

    private fun showChatNotification(context: Context, chat: Notification.Chat) {
        // The current event id is read once, and with no current event first(-1L) yields -1.
        // Example: current event 7 and notification event 7 give true, so the sender opens as an
        // attendee screen on the chat tab; any mismatch opens the standalone chat screen.
        chat.extra?.eventId?.let { eventId ->
            events.observeEvent()
                .map { it.id }
                .first(-1L)
                .map { it == eventId }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { inEvents ->
                    if (inEvents)
                        // The role is always ATTENDEE here, whatever the sender's real role.
                        Flow.get(context)
                            .set(AttendeeKey(
                                eventId = eventId,
                                id = chat.message.attendeeId,
                                name = chat.message.senderName,
                                role = AttendeeRole.ATTENDEE,
                                activeTab = AttendeeDetailsTab.Type.CHAT))
                    else
                        Flow.get(context)
                            .set(ChatKey(
                                eventId = eventId,
                                attendeeId = chat.message.attendeeId,
                                attendeeName = chat.message.senderName
                            ))
                }
        }
    }

    /**
     * The returned subscription is not kept, so the chain runs to completion on its own.
     */
    @SuppressLint("CheckResult")
    override fun handleSystemNotification(context: Context, notification: Notification.Chat) {
        // The boolean means the notification should be shown. It is true when the app is in the
        // background, when the top screen is not the sender's AttendeeScreen, or, through
        // toSingle(true), when there is no current frame. The message is inserted before filter
        // drops false values, so a sender whose screen is open still has the message stored but
        // gets no notification.
        notification.extra?.profileId?.let { profileId ->
            Maybe.fromCallable { traversal.getCurrentFrame() }
                .map { flowTraversal -> state.isBackground() || (flowTraversal.destination.top<Any>() as? AttendeeScreen)?.attendeeId != notification.message.attendeeId }
                .toSingle(true)
                .flatMap { currentAttendeeScreen ->
                    chats.insertMessage(toChatMessage(notification), profileId, state.isBackground())
                        .andThen(Single.just(currentAttendeeScreen))
                }
                .filter { it }
                .flatMap {
                    // A missing attendee and a null thumbnail both fall back to a ChatNotification
                    // without image, so the notification is still shown. Its text is the title
                    // when hasTitle is set, otherwise the body. Errors anywhere in the chain are
                    // only logged.
                    attendees.getAttendee(notification.message.attendeeId)
                        .flatMap { attendee ->
                            Maybe.fromCallable { attendee.thumbnail }
                                .map { image -> ChatNotification(notification, image) }
                                .defaultIfEmpty(ChatNotification(notification, null))
                        }
                        .toSingle(ChatNotification(notification, null))
                        .toMaybe()
                }
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { notificationsPresenter.showNotification(it.chat) { builder ->
                        builder.setMessage(
                            context = context,
                            name = it.chat.message.senderName,
                            text = if (it.chat.message.hasTitle) it.chat.message.title!! else it.chat.message.text,
                            timestamp = it.chat.message.date.time,
                            authorImage = it.image)
                    } },
                    { Logger.error("Notifications", it) }
                )
        }
    }

    /**
     * An event with a null or empty publicId, and an event not found, both get the generic error
     * text.
     */
    private fun showEventLoginError(context: Context, eventId: Long) {
        eventInfo.event(eventId)
            .map {event ->
                if (event.publicId.isNullOrEmpty()) {
                    context.resources.getString(R.string.error_event_login_empty)
                } else {
                    context.resources.getString(R.string.error_event_login, event.publicId)
                }
            }
            .toSingle(context.resources.getString(R.string.error_event_login_empty))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // The dialog is built on the main thread, and its single OK button only closes it.
                with(AlertDialog.Builder(context)) {
                    setMessage(it)
                    setPositiveButton(R.string.common_ok, null)
                    show()
                }
            }
    }

    /**
     * Opening needs a stored profile for the event whose profileId equals the notification's. With
     * no stored profile the value is -1, which always fails the check.
     */
    override fun openNotification(context: Context, notification: Notification.Chat) {
        notification.extra?.eventId
            ?.let { eventId ->
                notification.extra?.profileId
                    ?.let { notificationProfileId ->
                        profiles.findProfile(eventId)
                            .map { it.profileId }
                            .toSingle(-1)
                            .map { it != -1L && it == notificationProfileId }
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe ({ validEvent ->
                                if (validEvent) {
                                    showChatNotification(context, notification)
                                } else {
                                    // Shown instead of navigation whenever the profiles differ or
                                    // none is stored.
                                    showEventLoginError(context, eventId)
                                }
                            })
                    }
            }
    }
}
