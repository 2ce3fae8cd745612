/*
 * Turns sign-in requests for one event into Flow history changes. Each request builds registration
 * info, maps it to an auth or quickstart key, and replaces the history with the event list under
 * that key. All of this is lazy Rx, so nothing changes until the returned Completable is
 * subscribed. The final history change runs on the main thread.
 */
package com.allenex.syrefen.ui

import android.content.Context
import android.os.Parcelable
import com.allenex.syrefen.auth.AuthSource
import com.allenex.syrefen.auth.service.AuthNavigator.NavigatorBehaviour
import com.allenex.syrefen.multievent.data.Event
import com.allenex.syrefen.multievent.data.EventInfo
import com.allenex.syrefen.registration.common.AuthUi
import com.allenex.syrefen.registration.common.RegistrationInfo2
import com.allenex.syrefen.services.navigation.ViewKey
import com.allenex.syrefen.ui.menu.MenuKey
import com.allenex.syrefen.ui.registration.AuthRootKey
import com.allenex.syrefen.ui.registration.AuthSelectMethodKey
import com.allenex.syrefen.ui.registration.QuickstartKey
import flow.Direction
import flow.Flow
import flow.History
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function

private class RegistrationNavigator(

        context: Context,
        private val eventId: Long,
        private val events: EventInfo

) : NavigatorBehaviour {

    /**
     * Resolved once at construction, so the context must already carry a Flow.
     */
    private val flow = Flow.get(context)

    /**
     * Hidden events go to method selection and other events go to the auth root. The mapper
     * returns Any, so the key is cast to ViewKey before navigating.
     */
    override fun signInNewAttendee(): Completable =
            events.event(eventId)
                    .toSingle()
                    .map(HiddenEventFilter)
                    .flatMapCompletable { hidden ->
                        buildInfo()
                                .map(AuthStepKeyMapper(hidden))
                                .flatMapCompletable { goToEvent(it as ViewKey) }
                    }

    /**
     * Skips the hidden check and goes straight to the quickstart screen for the given attendee.
     */
    override fun signInAttendee(attendeeId: Long): Completable =
            buildInfo()
                    .map(QuickstartKeyMapper(attendeeId))
                    .flatMapCompletable { goToEvent(it) }

    /**
     * fromCallable defers building the info until subscription time. Both history lists hold a
     * single MenuKey, taken from a one-entry History.
     */
    private fun buildInfo(): Single<RegistrationInfo2> = Single.fromCallable {
        RegistrationInfo2(
                eventId,
                AuthUi.Mode.INITIAL,
                AuthUi.Context.DEFAULT,
                AuthSource.EVENT_OPEN,
                History.single(MenuKey()).reverseIterator<Parcelable>().asSequence().toList(),
                History.single(MenuKey()).reverseIterator<Parcelable>().asSequence().toList())
    }

    private fun goToEvent(key: ViewKey): Completable =
            Completable
                    .fromAction {
                        // Leaves [EventsKey, key] with key on top, so back from the auth screen
                        // lands on the event list.
                        val builder = History.emptyBuilder()
                        builder.push(EventsKey())
                        builder.push(key)
                        flow.setHistory(builder.build(), Direction.REPLACE)
                    }
                    .subscribeOn(AndroidSchedulers.mainThread())

    private object HiddenEventFilter : Function<Event, Boolean> {

        override fun apply(event: Event) = event.isHidden
    }

    private class AuthStepKeyMapper(val hidden: Boolean) : Function<RegistrationInfo2, Any> {

        override fun apply(info: RegistrationInfo2) =
                if (hidden) AuthSelectMethodKey(info) else AuthRootKey(info)
    }

    private class QuickstartKeyMapper(val attendeeId: Long) : Function<RegistrationInfo2, QuickstartKey> {

        override fun apply(info: RegistrationInfo2) =
                QuickstartKey(attendeeId, info)
    }
}
