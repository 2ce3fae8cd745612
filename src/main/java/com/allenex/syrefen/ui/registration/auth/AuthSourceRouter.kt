/*
 * Starts sign-in on top of whatever screens are open, tagged with the given auth source. Both
 * paths snapshot the current Flow history into a RegistrationInfo with the DEFAULT context. They
 * wrap it in the auth root key or a QuickstartKey for the attendee, then set that key in Flow on
 * the main thread.
 */
package com.allenex.syrefen.ui.registration.auth

import android.content.Context
import android.os.Parcelable
import com.allenex.syrefen.auth.AuthSource
import com.allenex.syrefen.auth.service.AuthNavigator
import com.allenex.syrefen.registration.common.AuthUi
import com.allenex.syrefen.registration.common.RegistrationInfo
import com.allenex.syrefen.services.navigation.ViewKey
import com.allenex.syrefen.ui.registration.AuthRootKey
import com.allenex.syrefen.ui.registration.QuickstartKey
import flow.Flow
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function

/**
 * Opens the auth screens on top of the current history.
 */
class AuthSourceRouter(
    context: Context,
    private val eventId: Long,
    private val source: AuthSource
) : AuthNavigator.NavigatorBehaviour {

    private val flow = Flow.get(context)

    override fun signInNewAttendee(): Completable =
        loadUserInfo().map(RootKeyMapper).flatMapCompletable { navigateTo(it) }

    override fun signInAttendee(attendeeId: Long): Completable =
        loadUserInfo().map(QuickstartMapper(attendeeId)).flatMapCompletable { navigateTo(it) }

    private fun loadUserInfo(): Single<RegistrationInfo> =
        Single.fromCallable {
            // Both history lists get the same snapshot, read from the bottom key up, so a later
            // close can rebuild exactly the stack that was showing when sign-in began.
            RegistrationInfo(
                eventId,
                AuthUi.Mode.INITIAL,
                AuthUi.Context.DEFAULT,
                source,
                flow.history.reverseIterator<Parcelable>().asSequence().toList(),
                flow.history.reverseIterator<Parcelable>().asSequence().toList()
            )
        }

    private fun navigateTo(key: ViewKey): Completable =
        Completable.fromAction { flow.set(key) }.subscribeOn(AndroidSchedulers.mainThread())

    private object RootKeyMapper : Function<RegistrationInfo, AuthRootKey> {
        override fun apply(info: RegistrationInfo) = AuthRootKey(info)
    }

    private class QuickstartMapper(private val attendeeId: Long) : Function<RegistrationInfo, QuickstartKey> {
        override fun apply(info: RegistrationInfo) = QuickstartKey(attendeeId, info)
    }

}
