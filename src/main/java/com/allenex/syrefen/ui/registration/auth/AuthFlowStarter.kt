/*
 * Turns a sign-in request for one event into a screen change. info builds the registration
 * details, a mapper turns them into a quickstart key or an auth root key, and traverse replaces
 * the Flow history with that key on the main thread.
 */
package com.allenex.syrefen.ui.registration.auth

import android.content.Context
import android.os.Parcelable
import com.allenex.syrefen.auth.AuthSource
import com.allenex.syrefen.auth.service.AuthNavigator
import com.allenex.syrefen.registration.common.AuthUi
import com.allenex.syrefen.registration.common.RegistrationInfo2
import com.allenex.syrefen.services.navigation.ViewKey
import com.allenex.syrefen.ui.menu.MenuKey
import flow.Direction
import flow.Flow
import flow.History
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlin.collections.toList

class AuthFlowStarter(
    context: Context,
    private val eventId: Long,
) : AuthNavigator.NavigatorBehaviour {

    /**
     * Resolved once from the constructor's context, so every later traverse works on that same
     * Flow.
     */
    private val flow = Flow.get(context)

    /**
     * A fresh value is built on each subscription. Both profileHistory and fallbackViews hold only
     * a MenuKey, and a one-entry history reads the same in either direction.
     */
    private fun info(): Single<RegistrationInfo2> = Single.fromCallable {
        RegistrationInfo2(
            eventId = eventId,
            mode = AuthUi.Mode.INITIAL,
            context = AuthUi.Context.DEFAULT,
            source = AuthSource.EVENT_OPEN,
            profileHistory = History.single(MenuKey()).reverseIterator<Parcelable>().asSequence().toList(),
            fallbackViews = History.single(MenuKey()).reverseIterator<Parcelable>().asSequence().toList(),
        )
    }

    /**
     * The attendeeId given to this call is fixed into the mapper, so the QuickstartKey pairs that
     * attendee with the event's registration info.
     */
    override fun signInAttendee(attendeeId: Long) = info()
        .map(QuickstartKeyMapper(attendeeId))
        .flatMapCompletable { traverse(it) }

    /**
     * Same pipeline as signInAttendee, but with no attendee, so it leads to the auth root key.
     */
    override fun signInNewAttendee() = info()
        .map(AuthRootKeyMapper)
        .flatMapCompletable { traverse(it) }

    /**
     * The history changes on the main thread, whichever thread subscribes (the sign-in runs on IO).
     */
    private fun traverse(screen: ViewKey) = Completable
        .fromAction { flow.replaceHistory(screen, Direction.FORWARD) }
        .subscribeOn(AndroidSchedulers.mainThread())
}
