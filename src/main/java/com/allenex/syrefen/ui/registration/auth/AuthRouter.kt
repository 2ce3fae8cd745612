/*
 * Both sign-in paths run the same chain. resolveContext reads the profile event and turns whether
 * registration is optional into a menu or default context. fetchUserInfo packs the event id, that
 * context and two fixed back stacks into a RegistrationInfo. A mapper then wraps it in the auth
 * root key or a QuickstartKey, and navigateTo installs that key in Flow according to the context.
 */
package com.allenex.syrefen.ui.registration.auth

import android.content.Context
import android.os.Parcelable
import com.allenex.syrefen.auth.AuthSource
import com.allenex.syrefen.auth.service.AuthNavigator
import com.allenex.syrefen.registration.common.AuthUi
import com.allenex.syrefen.registration.common.RegistrationInfo
import com.allenex.syrefen.services.event.EventsManager
import com.allenex.syrefen.services.event.ProfileEventComponent
import com.allenex.syrefen.services.event.asProfileEvent
import com.allenex.syrefen.services.navigation.ViewKey
import com.allenex.syrefen.ui.menu.MenuKey
import com.allenex.syrefen.ui.profile.ProfileCardKey
import com.allenex.syrefen.ui.registration.AuthRootKey
import com.allenex.syrefen.ui.registration.QuickstartKey
import flow.Direction
import flow.Flow
import flow.History
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function

/**
 * Opens the auth screens from the profile, on top of the menu when registration can be skipped.
 */
class AuthRouter(
    context: Context,
    private val eventId: Long,
    private val events: EventsManager
) : AuthNavigator.NavigatorBehaviour {

    /**
     * Flow is looked up once from the context at construction, and every navigation below goes
     * through this instance.
     */
    private val flow = Flow.get(context)

    override fun signInNewAttendee(): Completable =
        resolveContext()
            .flatMapCompletable { authContext ->
                fetchUserInfo(authContext)
                    .map(RootKeyMapper)
                    .flatMapCompletable { rootKey -> navigateTo(authContext, rootKey) }
            }

    override fun signInAttendee(attendeeId: Long): Completable =
        resolveContext()
            .flatMapCompletable { authContext ->
                fetchUserInfo(authContext)
                    .map { QuickstartKey(attendeeId, it) }
                    .flatMapCompletable { key -> navigateTo(authContext, key) }
            }

    /**
     * If no profile event is emitted, toSingle(true) treats registration as skippable, so the MENU
     * context is chosen.
     */
    private fun resolveContext(): Single<AuthUi.Context> =
        events
            .observeEvent()
            .asProfileEvent()
            .map(CanSkipMapper)
            .toSingle(true)
            .map(ContextMapper)

    private fun fetchUserInfo(context: AuthUi.Context): Single<RegistrationInfo> =
        Single.fromCallable {
            // The first list holds the menu with the profile card above it, the second only the
            // menu; reverseIterator lists each from the bottom key up, the order needed to push
            // them back later.
            RegistrationInfo(
                eventId,
                AuthUi.Mode.INITIAL,
                context,
                AuthSource.PROFILE,
                History.emptyBuilder()
                    .push(MenuKey())
                    .push(ProfileCardKey(eventId))
                    .build()
                    .reverseIterator<Parcelable>().asSequence()
                    .toList(),
                History.single(MenuKey())
                    .reverseIterator<Parcelable>().asSequence()
                    .toList()
            )
        }

    /**
     * subscribeOn makes the Flow change run on the Android main thread whatever thread the chain
     * was subscribed on.
     */
    private fun navigateTo(context: AuthUi.Context, key: ViewKey): Completable =
        Completable.fromAction {
            // MENU builds the stack menu then key, so back returns to the menu; DEFAULT replaces
            // the whole history with the key alone.
            when (context) {
                AuthUi.Context.MENU -> {
                    val history = History.emptyBuilder().push(MenuKey()).push(key).build()
                    flow.setHistory(history, Direction.FORWARD)
                }

                AuthUi.Context.DEFAULT -> flow.replaceHistory(key, Direction.FORWARD)
            }
        }.subscribeOn(AndroidSchedulers.mainThread())

    private object CanSkipMapper : Function<ProfileEventComponent, Boolean> {
        // For example, a required registration maps to false, which ContextMapper turns into
        // DEFAULT.
        override fun apply(registration: ProfileEventComponent) = !registration.isRequired()
    }

    private object ContextMapper : Function<Boolean, AuthUi.Context> {
        override fun apply(canSkip: Boolean) =
            if (canSkip) {
                AuthUi.Context.MENU
            } else {
                AuthUi.Context.DEFAULT
            }
    }

    private object RootKeyMapper : Function<RegistrationInfo, AuthRootKey> {
        override fun apply(info: RegistrationInfo) = AuthRootKey(info)
    }

}
