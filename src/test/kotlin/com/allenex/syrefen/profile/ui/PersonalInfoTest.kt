/*
 * Robolectric tests that build the personal-info screen over a real profiles database and check
 * what it shows and where its continue button leads. setUp creates the database, registers a
 * DefaultProfilesRepository as the only ProfileRepository in the global Koin context, saves one
 * profile for event 1001 and sends main-thread work to the trampoline scheduler. show builds an
 * activity and the screen for that event, then pumps the main looper until the personal-info text
 * has loaded. A proxy router built with answering records each navigation call into calls.
 * tearDown undoes the Koin, database and scheduler setup so the next test starts clean.
 */
package com.allenex.syrefen.profile.ui

import android.app.Application
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.allenex.syrefen.profile.ProfileIds
import com.allenex.syrefen.profile.data.DefaultProfilesRepository
import com.allenex.syrefen.profile.data.ProfileEntity
import com.allenex.syrefen.profile.data.ProfileRepository
import com.allenex.syrefen.profile.data.ProfilesDatabase
import com.allenex.syrefen.profile.ui.info.PersonalInfo
import com.allenex.syrefen.profile.ui.info.PersonalInfoRouter
import com.allenex.syrefen.profile.ui.info.PersonalInfoScreenFactoryImpl
import com.allenex.syrefen.ui.common.widget.NavigationPresenter
import io.reactivex.Observable
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import ru.community.kvalter2017.R

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PersonalInfoTest {

    /**
     * Names of the router methods called, in call order. JUnit makes a new instance for each test,
     * so the list starts empty every time.
     */
    private val calls = mutableListOf<String>()
    private lateinit var db: ProfilesDatabase

    @Before
    fun setUp() {
        db = ProfilesDatabase.create(RuntimeEnvironment.getApplication(), "personal-info-profiles")
        val profiles = DefaultProfilesRepository(db.getProfilesDao(), db.getProfileValuesDao())
        // Koin refuses a second start while one is running, so tearDown's stopKoin is needed
        // before the next test's setUp.
        startKoin { modules(module { single<ProfileRepository> { profiles } }) }
        // The third argument is the event id, 1001, which show passes to createView. blockingAwait
        // makes sure the save has finished before any screen reads the profile.
        profiles.saveProfile(ProfileEntity(11, 11, 1001, personalInfo = "Badge A-12", personalInfoRichText = "<p>Badge <b>A-12</b>, hall 2</p>", groups = listOf(1)))
            .subscribeOn(Schedulers.io()).blockingAwait()
        // Only the main-thread scheduler is replaced, so the screen's loading can still finish on
        // another thread, which is why show polls.
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun tearDown() {
        stopKoin()
        db.close()
        RxAndroidPlugins.reset()
    }

    private fun show(mode: PersonalInfo.Mode, editable: Boolean): View {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.setTheme(R.style.Theme_Syrefen_Material)
        // The proxy's lambdas return Unit for these two void methods. Any other router method
        // throws UnsupportedOperationException.
        val router = answering<PersonalInfoRouter>("showWelcome" to { _ -> calls += "welcome"; Unit }, "closeToMenu" to { _ -> calls += "menu"; Unit })
        val view = PersonalInfoScreenFactoryImpl().createView(activity, 1001, editable, mode, NavigationPresenter(activity, Observable.never()), router)
        activity.setContentView(view)
        // Polls at most 50 times, sleeping 20 ms between rounds, and stops as soon as the text is
        // non-empty. If the text never arrives, the view is returned anyway and the test's
        // assertion fails.
        for (i in 1..50) {
            ShadowLooper.idleMainLooper()
            if (view.findViewById<TextView>(ProfileIds.personalInfoText).text.isNotEmpty()) break
            Thread.sleep(20)
        }
        return view
    }

    @Test
    fun theOnboardingShowsTheAttendeesInfoAndGoesOnToTheWelcomeScreen() {
        val view = show(PersonalInfo.Mode.ONBOARDING, editable = true)
        // The expected text is the rich-text HTML with its tags dropped: "<p>Badge <b>A-12</b>,
        // hall 2</p>" becomes "Badge A-12, hall 2". It is not the plain personalInfo value.
        assertEquals("Badge A-12, hall 2", view.findViewById<TextView>(ProfileIds.personalInfoText).text.toString())
        view.findViewById<Button>(ProfileIds.personalInfoContinue).performClick()
        assertEquals(listOf("welcome"), calls)
    }

    @Test
    fun anOnboardingThatEndsHereGoesToTheMenuAndTheMenuModeHasNoNextStep() {
        // Onboarding that is not editable leads to closeToMenu rather than showWelcome.
        show(PersonalInfo.Mode.ONBOARDING, editable = false).findViewById<Button>(ProfileIds.personalInfoContinue).performClick()
        assertEquals(listOf("menu"), calls)
        // A second screen is built in its own activity. In MENU mode the continue button is GONE
        // even when editable is true.
        assertEquals(View.GONE, show(PersonalInfo.Mode.MENU, editable = true).findViewById<Button>(ProfileIds.personalInfoContinue).visibility)
    }
}
