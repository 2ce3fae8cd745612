/*
 * Picks which attendee to sign in and hands that choice to the NavigatorBehaviour. signedIn
 * reports whether the first event snapshot has a real id with a matching profile.
 * quickstartProfile uses that result: when not signed in it tries the last attendee from the auth
 * history, otherwise or on any miss it takes the first fetched profile, and -1 means none. signIn
 * then sends -1 to the new-attendee path.
 */
package com.allenex.syrefen.auth.service

import com.allenex.syrefen.auth.data.AuthHistory
import com.allenex.syrefen.auth.service.AuthNavigator.NavigatorBehaviour
import com.allenex.syrefen.profile.data.ProfileEntity
import com.allenex.syrefen.profile.data.ProfileRepository
import com.allenex.syrefen.services.event.EventsManager
import com.allenex.syrefen.services.event.EventSnapshot
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.rx2.await
import kotlinx.coroutines.withContext

class DefaultAuthNavigator(
    private val events: EventsManager,
    private val profiles: ProfileRepository,
    private val authHistory: AuthHistory,
    private val behaviour: NavigatorBehaviour
) : AuthNavigator {
    // Profile from the auth history while not signed in, else the first fetched profile, else -1L
    private fun quickstartProfile() = signedIn()
        .filter { !it }
        .subscribeOn(Schedulers.io())
        .flatMap { authHistory.lastAttendeeId() }.filter { it != -1L }
        .flatMap(profiles::observeProfile)
        .switchIfEmpty(
            profiles.fetchProfiles()
                .filter { it.isNotEmpty() }
                .map(List<ProfileEntity>::first)
        )
        .map(ProfileEntity::profileId)
        .toSingle(-1L)

    /**
     * Yields false when the event stream emits nothing, the id is -1, or findProfile finds
     * nothing; otherwise yields true.
     */
    private fun signedIn() = events.observeEvent().firstElement()
        .map(EventSnapshot::id).filter { it != -1L }
        .subscribeOn(Schedulers.io())
        .flatMap(profiles::findProfile)
        .map { true }
        .toSingle(false)

    /**
     * For example, an id of 42 calls signInAttendee(42), while -1 calls signInNewAttendee().
     */
    override fun signIn() = quickstartProfile()
        .flatMapCompletable { attendeeId ->
            if (attendeeId != -1L) behaviour.signInAttendee(attendeeId)
            else behaviour.signInNewAttendee()
        }

    /**
     * Subscribes on the IO dispatcher and suspends until the Completable finishes, rethrowing any
     * error.
     */
    override suspend fun awaitSignIn() = withContext(Dispatchers.IO) { signIn().await() }
}
