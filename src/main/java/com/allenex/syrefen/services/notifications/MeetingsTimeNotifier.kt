/*
 * Handles taps on meetings-time notifications by checking, in two steps, that the app shows the
 * right profile and event before it opens that event's meeting intervals settings.
 * openNotification compares the current event's profile with the notification's profileId. On a
 * match, checkAuthorization requires that the current event is the notification's event and has
 * credentials. On a mismatch, showLoginError shows the event's login hint in a dialog. Lookups run
 * on the io scheduler, while dialogs and navigation run on the main thread. System notifications
 * are ignored.
 */
package com.allenex.syrefen.services.notifications

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.allenex.syrefen.auth.data.CredentialsRepository
import com.allenex.syrefen.multievent.data.Event
import com.allenex.syrefen.multievent.data.EventInfo
import com.allenex.syrefen.profile.data.ProfileRepository
import com.allenex.syrefen.services.app.CurrentEventStore
import com.allenex.syrefen.ui.meetings.MeetingsIntervalsSettingsKey
import flow.Flow
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import ru.community.kvalter2017.R

class MeetingsTimeNotifier(
    private val appPreferences: CurrentEventStore,
    private val eventInfo: EventInfo,
    private val profiles: ProfileRepository,
    private val tokens: CredentialsRepository
) : NotificationHandler<Notification.MeetingsTimeSettings> {


    override fun openNotification(context: Context, notification: Notification.MeetingsTimeSettings) {
        // getCurrent() runs at once on the calling thread, because Single.just takes an already
        // computed value; only the profile lookup moves to io. If no profile is found,
        // defaultIfEmpty turns the empty result into false, so the login error dialog is shown.
        Single.just(appPreferences.getCurrent())
            .flatMapMaybe { id ->
                profiles.findProfile(id)
                    .map { it.profileId == notification.profileId }
            }
            .defaultIfEmpty(false)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { isCorrectUser ->
                if (isCorrectUser) {
                    checkAuthorization(context, notification)
                } else {
                    showLoginError(context, notification.eventId)
                }
            }

    }

    override fun handleSystemNotification(context: Context, notification: Notification.MeetingsTimeSettings) {
        // do nothing
    }

    private fun checkAuthorization(context: Context, settings: Notification.MeetingsTimeSettings) {
        // The result is true only when the current event is the notification's event and has
        // stored credentials. For example, with current event 7 and credentials present, a
        // notification for event 7 navigates, while one for event 9 gives false and shows the
        // alert dialog.
        Single.just(appPreferences.getCurrent())
            .flatMap { id ->
                tokens.hasCredentials(id).map { authorized ->
                    id == settings.eventId && authorized
                }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(MeetingsIntervalsNavigator(context, settings))
    }

    private fun showLoginError(context: Context, eventId: Long) {
        // If the event lookup is empty or fails, the generic empty-login message replaces the
        // event's own login hint.
        eventInfo.event(eventId)
            .map(EventLoginMessageMapper(context))
            .defaultIfEmpty(context.getString(R.string.meetings_alert_error_event_login_empty))
            .onErrorReturnItem(context.getString(R.string.meetings_alert_error_event_login_empty))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(LoginErrorDialog(context))
    }

    private class MeetingsIntervalsNavigator(
        private val context: Context,
        private val settings: Notification.MeetingsTimeSettings
    ) : Consumer<Boolean> {

        override fun accept(showMeetingsIntervalsSettings: Boolean) {
            handleIntervalsCheck(showMeetingsIntervalsSettings)
        }

        private fun handleIntervalsCheck(shouldShowMeetingsIntervalsSettings: Boolean) {
            // True navigates through Flow to the intervals settings of the notification's event;
            // false only shows an alert whose OK button closes it.
            if (shouldShowMeetingsIntervalsSettings) {
                Flow.get(context)
                    .set(MeetingsIntervalsSettingsKey(settings.eventId))
            } else {
                AlertDialog.Builder(context)
                    .setMessage(context.getString(R.string.meetings_alert_configure_intervals))
                    .setPositiveButton(R.string.common_ok, null)
                    .show()
            }
        }

    }

    private class LoginErrorDialog(private val context: Context) : Consumer<String> {

        override fun accept(s: String) {
            showMessage(s)
        }

        private fun showMessage(message: String) {
            AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.common_ok, null)
                .show()
        }
    }

    private class EventLoginMessageMapper(private val context: Context) : Function<Event, String> {

        /**
         * Null or "" loginInfo gives the generic message; any other value is formatted into the
         * login message.
         */
        override fun apply(eventInfo: Event): String =
            if (eventInfo.loginInfo.isNullOrEmpty()) {
                context.getString(R.string.meetings_alert_error_event_login_empty)
            } else {
                context.getString(R.string.meetings_alert_error_event_login, eventInfo.loginInfo)
            }


    }

}
