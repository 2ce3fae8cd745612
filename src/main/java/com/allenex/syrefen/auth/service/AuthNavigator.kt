/*
 * Offers sign-in as an Rx Completable or a suspending call, with a behaviour for new or known
 * attendees.
 */
package com.allenex.syrefen.auth.service

import io.reactivex.Completable

interface AuthNavigator {

    fun signIn(): Completable

    suspend fun awaitSignIn()

    interface NavigatorBehaviour {

        fun signInNewAttendee(): Completable

        fun signInAttendee(attendeeId: Long): Completable
    }
}
