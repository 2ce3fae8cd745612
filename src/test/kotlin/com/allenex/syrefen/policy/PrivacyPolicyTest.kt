/*
 * Presses the privacy policy's accept button in a fresh view for a given current event. The view
 * is built on a real `PrivacyPolicyRepository` and on doubles that log routes. Acceptance is
 * stored through the context, so it carries over from one `accept` call to the next within a test.
 * With no current event (-1) the presenter opens the event list; with event 7 it waits for
 * sign-in.
 */
package com.allenex.syrefen.policy

import android.widget.Button
import com.allenex.syrefen.auth.service.AuthNavigator
import com.allenex.syrefen.policy.data.PrivacyPolicyRepository
import com.allenex.syrefen.policy.ui.PrivacyPolicy
import com.allenex.syrefen.policy.ui.PrivacyPolicyPresenter
import com.allenex.syrefen.policy.ui.PrivacyPolicyView
import com.allenex.syrefen.services.app.CurrentEventStore
import io.reactivex.Completable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.community.kvalter2017.R

@RunWith(RobolectricTestRunner::class)
class PrivacyPolicyTest {

    private val context = RuntimeEnvironment.getApplication()
    private val routes = mutableListOf<String>()

    private val navigator = object : PrivacyPolicy.Navigator {
        override fun openMenu() { routes += "menu" }
        override fun openEvents() { routes += "events" }
    }

    /**
     * A store that always reports `current` and ignores changes.
     */
    private fun events(current: Long) = object : CurrentEventStore {
        override fun getCurrent() = current
        override fun setCurrent(current: Long?) {}
        override fun observeCurrent(): Flow<Long> = emptyFlow()
    }

    private val signIn = object : AuthNavigator {
        override fun signIn(): Completable = Completable.complete()
        // Logged from the suspend call, so the main looper must run before the route appears.
        override suspend fun awaitSignIn() { routes += "sign-in" }
    }

    private fun accept(current: Long) {
        val repository = PrivacyPolicyRepository(context)
        val view = PrivacyPolicyView(context, PrivacyPolicyPresenter(repository, events(current), signIn, navigator), repository, null)
        view.findViewById<Button>(R.id.policy_accept).performClick()
        // Runs work posted to the main looper, so the route is logged before the assertions.
        org.robolectric.shadows.ShadowLooper.idleMainLooper()
    }

    @Test
    fun accepting_is_remembered_and_goes_on_to_the_event_list_or_the_events_sign_in() {
        assertFalse(PrivacyPolicyRepository(context).isAccepted)

        accept(current = -1L)
        assertTrue(PrivacyPolicyRepository(context).isAccepted)

        // By now the route list holds "events" from the first accept; this call adds "sign-in".
        accept(current = 7L)
        assertEquals(listOf("events", "sign-in"), routes)
    }
}
