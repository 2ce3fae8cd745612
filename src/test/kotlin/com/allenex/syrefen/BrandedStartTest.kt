package com.allenex.syrefen

import com.allenex.syrefen.config.AppConfig
import com.allenex.syrefen.config.ApplicationType
import com.allenex.syrefen.events.EventSettingsRepository
import com.allenex.syrefen.ui.PrivacyPolicyKey
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.experimental.LazyApplication
import ru.community.kvalter2017.R
import java.io.File

/**
 * The branded build starts as a new user starts it: the app installs its embedded event, so after
 * the privacy policy comes the event's sign-in (no event list, no event details), then the event's
 * menu from the embedded settings (saved as target/branded-menu.png) and its speakers, whom the
 * update pipeline brings from the stand-in server.
 *
 * The build's type is a constant of the build: `-Dapp.type=BRANDED` makes BuildConfig.APPLICATION_TYPE,
 * and so AppConfig.TYPE, BRANDED. [BrandedBuild] gives this test's Robolectric sandbox the TYPE that
 * build has, so the one suite runs the branded start beside the multi-event one (StartTest).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = SyrefenApplication::class, qualifiers = "w360dp-h720dp", shadows = [BrandedStartTest.BrandedBuild::class])
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BrandedStartTest {

    /** AppConfig as the branded build compiles it. */
    @Implements(AppConfig::class)
    class BrandedBuild {
        @Implementation
        fun getTYPE() = ApplicationType.BRANDED
    }

    @After
    fun tearDown() = stopKoin()

    @Test
    fun theEmbeddedEventOpensSignsInAndGetsItsMenuAndContent() {
        val run = AppRun().start()
        // The app installed the embedded event's settings as it started, before any download.
        assertTrue("the embedded settings installed", GlobalContext.get().koin.get<EventSettingsRepository>().getSettingsFile(1001, "en").exists())

        run.waitFor("the privacy policy") { run.top() is PrivacyPolicyKey }
        run.click(run.activity.findViewById(R.id.policy_accept))
        // Straight on to the event's sign-in: an event list or details here would stop it.
        run.pinSignIn("Sokolov", "Dmitry Sokolov", "dmitry@mail.example")
        run.screenshot(File("target/branded-menu.png"))

        run.tap("Speakers")
        run.waitFor("the server's speakers") { run.texts().any { it.startsWith("Anna Orlova") } }
    }
}
