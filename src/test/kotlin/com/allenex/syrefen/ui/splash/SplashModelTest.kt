/*
 * Checks SplashModel.resolveAction, which picks the first route and whether to show an alert. Koin
 * runs the real privacy policy and app services data modules on the Robolectric application, so
 * state stored by one call is seen by the next within a test. The test reaches the policy
 * repository through the same koin to accept the policy between calls.
 */
package com.allenex.syrefen.ui.splash

import com.allenex.syrefen.auth.service.AuthNavigator
import com.allenex.syrefen.fake
import com.allenex.syrefen.policy.data.PrivacyPolicyRepository
import com.allenex.syrefen.policy.privacyPolicyModule
import com.allenex.syrefen.services.appServicesDataModule
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SplashModelTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * Started at construction, before model is built, and stopped after each test.
     */
    private val koin = startKoin {
        androidContext(context)
        modules(listOf(privacyPolicyModule, appServicesDataModule))
    }.koin

    // No route here signs in.
    private val navigator = fake<AuthNavigator>()

    private val model = SplashModel(context, navigator)

    @After
    fun tearDown() = stopKoin()

    @Test
    fun routesToThePolicyUntilItIsAcceptedThenToTheEventsWhileNoEventIsChosen() = runBlocking {
        assertEquals(Splash.Action.Route.POLICY, model.resolveAction().route)

        koin.get<PrivacyPolicyRepository>().accept()

        // After acceptance, and with no event chosen, the route becomes EVENTS.
        assertEquals(Splash.Action.Route.EVENTS, model.resolveAction().route)
    }

    @Test
    fun anOldEventDatabaseIsRemovedOnceWithAnAlert() = runBlocking {
        // Writes a file where a database named "syrefen-db" would sit, creating its folder first.
        val old = context.getDatabasePath("syrefen-db").apply { parentFile!!.mkdirs(); writeText("old") }

        // The first call reports an alert and deletes the file; the second call finds nothing and
        // reports none.
        assertTrue(model.resolveAction().alert)
        assertFalse(old.exists())
        assertFalse(model.resolveAction().alert)
    }
}
