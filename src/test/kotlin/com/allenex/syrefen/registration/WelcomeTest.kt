/*
 * Checks when an event's welcome screen is shown or skipped, based on which profile fields are
 * filled and how the fields are grouped. show() makes Rx run synchronously and starts Koin with
 * fakes for the content language, event strings, profile values and profile field settings. It
 * then sets the welcome view into a Robolectric activity. Each callback the screen makes is
 * recorded by method name in routed, in order, and tearDown resets Koin and the Rx hooks.
 */
package com.allenex.syrefen.registration

import android.app.Activity
import android.widget.TextView
import com.allenex.syrefen.api.content.entities.EventStrings
import com.allenex.syrefen.db.sqldelight.ProfileFields
import com.allenex.syrefen.events.ContentInfo
import com.allenex.syrefen.events.EventStringsRepository
import com.allenex.syrefen.fake
import com.allenex.syrefen.profile.data.ProfileRepository
import com.allenex.syrefen.profile.data.ProfileSettingsRepository
import com.allenex.syrefen.profile.data.ProfileTextValue
import com.allenex.syrefen.registration.welcome.DefaultWelcomeViewFactory
import com.allenex.syrefen.registration.welcome.WelcomeCallbacks
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WelcomeTest {

    private val routed = mutableListOf<String>()

    /** The welcome screen of event 7 for a profile with these filled fields; groups g1 = [name, city], g2 = [company]. */
    private fun show(vararg filled: String): Activity {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        // Each filled field name becomes a ProfileTextValue of profile 21, the id that the profile
        // fake returns for getProfileId.
        val values = filled.map { ProfileTextValue(21L, it, "text", "x", false) }
        // Maps each field name to its group: name and city belong to g1, company to g2.
        val fields = listOf("name" to "g1", "city" to "g1", "company" to "g2").map { ProfileFields.Impl(it.first, it.second, "text") }
        startKoin {
            modules(module {
                single { fake<ContentInfo> { _, _ -> Observable.just("en") } }
                single { fake<EventStringsRepository> { _, _ -> Single.just(EventStrings(onboardingInfo = EventStrings.OnboardingInfo("Hello at Kvalter", "Say who you are"))) } }
                // getProfileId answers 21; any other call on the repository answers the filled
                // values.
                single { fake<ProfileRepository> { name, _ -> if (name == "getProfileId") Observable.just(21L) else Single.just(values) } }
                single { fake<ProfileSettingsRepository> { _, _ -> Single.just(fields) } }
            })
        }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.setContentView(DefaultWelcomeViewFactory().createView(activity, 7L, fake<WelcomeCallbacks> { name, _ -> routed += name; Unit }))
        return activity
    }

    @After
    fun tearDown() {
        stopKoin()
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }

    @Test
    fun aProfileWithAnEmptyGroupIsWelcomedWithTheEventsText() {
        // Only city is filled, so g1 has a value and g2 has none. The welcome therefore shows the
        // event's onboarding title, and Continue calls proceed.
        val activity = show("city")

        assertEquals("Hello at Kvalter", activity.findViewById<TextView>(R.id.authWelcomeTitleView).text.toString())
        activity.findViewById<TextView>(R.id.authWelcomeContinueButton).performClick()
        assertEquals(listOf("proceed"), routed)
    }

    @Test
    fun aProfileWithEveryGroupFilledSkipsTheWelcome() {
        // name fills g1 and company fills g2, so every group has a value. The screen calls close
        // before anything is tapped.
        show("name", "company")

        assertEquals(listOf("close"), routed)
    }
}
