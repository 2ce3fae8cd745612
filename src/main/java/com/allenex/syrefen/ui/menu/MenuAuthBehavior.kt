/*
 * Carries out sign-in started from the menu. Each sign-in method finds a success screen for the
 * auth source and builds a RegistrationInfo2 that puts the menu beneath that screen. It then wraps
 * the info in the target key and replaces the Flow history with the menu and that key. Only the
 * PROFILE source is accepted; any other source makes both Completables fail with
 * IllegalArgumentException before any navigation.
 */
package com.allenex.syrefen.ui.menu

import android.content.Context
import android.os.Parcelable
import com.allenex.syrefen.auth.AuthSource
import com.allenex.syrefen.auth.service.AuthNavigator
import com.allenex.syrefen.registration.common.AuthUi
import com.allenex.syrefen.registration.common.RegistrationInfo2
import com.allenex.syrefen.services.navigation.ViewKey
import com.allenex.syrefen.ui.profile.ProfileCardKey
import com.allenex.syrefen.ui.registration.AuthRootKey
import com.allenex.syrefen.ui.registration.QuickstartKey
import flow.Direction
import flow.Flow
import flow.History
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Handles interaction with registration flow launched from the menu.
 */
class MenuAuthBehavior(
        private val context: Context,
        private val eventId: Long,
        private val source: AuthSource
) : AuthNavigator.NavigatorBehaviour {

    /**
     * Sends a new attendee to the registration root. Building the info and navigating happen only
     * when the returned Completable is subscribed.
     */
    override fun signInNewAttendee(): Completable {
        return successKey()
                .flatMap { buildRegistrationInfo(it) }
                .map { AuthRootKey(it) }
                .flatMapCompletable { traverse(it) }
    }

    /**
     * Runs the same chain as signInNewAttendee but lands on the quick-start screen for the given
     * attendee.
     */
    override fun signInAttendee(attendeeId: Long): Completable {
        return successKey()
                .flatMap { buildRegistrationInfo(it) }
                .map { QuickstartKey(attendeeId, it) }
                .flatMapCompletable { traverse(it) }
    }

    private fun successKey(): Single<ViewKey> {
        // For PROFILE, the success screen is this event's profile card. The error for other
        // sources is emitted on subscription rather than thrown here.
        return when (source) {
            AuthSource.PROFILE -> Single.just(ProfileCardKey(eventId))
            else -> Single.error(IllegalArgumentException("Unsupported source for Menu Auth behaviour"))
        }
    }

    private fun traverse(it: ViewKey): Completable {
        return Completable
                .fromAction {
                    // The menu is pushed beneath the target so that going back from it returns to
                    // the menu. REPLACE discards the whole previous stack.
                    Flow.get(context).setHistory(
                            History.emptyBuilder().push(MenuKey()).push(it).build(), Direction.REPLACE
                    )
                }
                .subscribeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Both lists are read with reverseIterator, so they run bottom to top: profileHistory is
     * [MenuKey, successKey] and fallbackViews is [MenuKey]. fromCallable defers construction until
     * subscription.
     */
    private fun buildRegistrationInfo(successKey: ViewKey): Single<RegistrationInfo2> {
        return Single.fromCallable { RegistrationInfo2(
                eventId = eventId,
                mode = AuthUi.Mode.INITIAL,
                context = AuthUi.Context.MENU,
                source = source,
                profileHistory = History.emptyBuilder().push(MenuKey()).push(successKey).build()
                        .reverseIterator<Parcelable>().asSequence().toList(),
                fallbackViews = History.single(MenuKey()).reverseIterator<Parcelable>().asSequence().toList()
        ) }
    }
}
