/*
 * Checks how the navigator chooses between signing in a new attendee and a quick sign-in of a
 * known one. Profiles live in a map that the fake repository reads on each call. Sign-in history
 * is kept in real shared preferences, so the test can change both between calls. The behaviour
 * records, in order, what was started.
 */
package com.allenex.syrefen.auth

import com.allenex.syrefen.auth.data.PrefsAuthHistory
import com.allenex.syrefen.auth.service.AuthNavigator.NavigatorBehaviour
import com.allenex.syrefen.auth.service.DefaultNavigatorFactory
import com.allenex.syrefen.fake
import com.allenex.syrefen.profile.data.ProfileEntity
import com.allenex.syrefen.profile.data.ProfileRepository
import com.allenex.syrefen.services.app.SharedPreferencesStore
import com.allenex.syrefen.services.event.EventSnapshot
import com.allenex.syrefen.services.event.EventsManager
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AuthNavigatorTest {

    private val history = PrefsAuthHistory(SharedPreferencesStore(RuntimeEnvironment.getApplication(), "auth-history"))
    private val profiles = mutableMapOf<Long, ProfileEntity>()
    private val started = mutableListOf<String>()

    /**
     * Every call on the event snapshot answers 7. findProfile matches by event id and
     * observeProfile by map key.
     */
    private val navigator = DefaultNavigatorFactory(
        fake<EventsManager> { _, _ -> Observable.just(fake<EventSnapshot> { _, _ -> 7L }) },
        fake<ProfileRepository> { name, args ->
            when (name) {
                "findProfile" -> Maybe.fromCallable { profiles.values.firstOrNull { it.eventId == args[0] } }
                "observeProfile" -> Maybe.fromCallable { profiles[args[0]] }
                else -> Single.just(profiles.values.toList())
            }
        },
        history
    ).create(object : NavigatorBehaviour {
        override fun signInNewAttendee() = Completable.fromAction { started += "new attendee" }
        override fun signInAttendee(attendeeId: Long) = Completable.fromAction { started += "attendee $attendeeId" }
    })

    @Test
    fun signInOffersQuickstartToTheLastAttendeeElseANewOne() {
        // With no profiles and no history, awaiting sign-in starts a new attendee.
        runBlocking { navigator.awaitSignIn() }

        profiles[42L] = ProfileEntity(42L, 0L, 3L, groups = emptyList())
        // Once profile 42 exists and its first login is in the history, signIn starts attendee 42
        // instead.
        history.setFirstLoginTime(3L, 42L).blockingAwait()
        navigator.signIn().blockingAwait()

        assertEquals(listOf("new attendee", "attendee 42"), started)
    }
}
