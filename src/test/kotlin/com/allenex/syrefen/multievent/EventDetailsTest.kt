/*
 * Builds the event details screen through Koin with test doubles made by `answering`. The events
 * manager logs each download, the profile repository returns whatever `profile` holds, and the
 * settings enable the profile component. The router and the auth navigator write to the same
 * `calls` list, so the last assertion checks the order of every download, navigation and back
 * press together. Trampoline schedulers run the Rx chains on the calling thread, so each screen
 * has its content as soon as it is created; `tearDown` resets them and stops Koin.
 */
package com.allenex.syrefen.multievent

import android.app.Activity
import android.content.ContextWrapper
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.allenex.syrefen.all
import com.allenex.syrefen.api.apiModule
import com.allenex.syrefen.api.common.entities.Theme
import com.allenex.syrefen.api.content.entities.EventSettings
import com.allenex.syrefen.api.content.entities.ProfileComponent
import com.allenex.syrefen.api.mobile.ClientConfig
import com.allenex.syrefen.auth.service.AuthNavigator
import com.allenex.syrefen.events.ContentInfo
import com.allenex.syrefen.events.EventSettingsRepository
import com.allenex.syrefen.multievent.ui.details.EventDetailsFactory
import com.allenex.syrefen.multievent.ui.details.EventDetailsRouter
import com.allenex.syrefen.profile.data.ProfileEntity
import com.allenex.syrefen.profile.data.ProfileRepository
import com.allenex.syrefen.profile.ui.answering
import com.allenex.syrefen.profile.ui.resetSchedulers
import com.allenex.syrefen.profile.ui.useTrampolineSchedulers
import com.allenex.syrefen.services.appServicesDataModule
import com.allenex.syrefen.services.appServicesModule
import com.allenex.syrefen.services.event.EventsManager
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.Koin
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class EventDetailsTest {

    private lateinit var koin: Koin
    /**
     * One log shared by every test double, so order across them is kept.
     */
    private val calls = mutableListOf<String>()
    /**
     * While null, the profile lookup is empty and the screen acts signed out.
     */
    private var profile: ProfileEntity? = null

    @Before
    fun setUp() {
        StubServer.start()
        // Without this, the texts read right after creation could still be loading.
        useTrampolineSchedulers()
        val settings = EventSettings(_components = listOf(ProfileComponent(settings = ProfileComponent.Settings(enabled = true))))
        koin = startKoin {
            androidContext(Robolectric.buildActivity(Activity::class.java).get().application)
            properties(mapOf(
                "api.settings" to ClientConfig("https://api.example/", null), "api.url.time" to "https://time.example/",
                "app.publicId" to "YOUR_APP_PUBLIC_ID", "app.languages.supported" to arrayOf("en", "ru"),
                "app.languages.default" to "en", "app.languages.manual" to false))
            modules(listOf(apiModule, appServicesModule, appServicesDataModule, eventsModule, module {
                // Logs the event id and the update flag, the first two arguments of `openEvent`.
                single<EventsManager> { answering("openEvent" to { a -> Completable.fromAction { calls += "download ${a!![0]} ${a[1]}" } }) }
                // `fromCallable` reads the field on each subscription, so setting `profile` later
                // changes what a new screen sees; null completes the Maybe empty.
                single<ProfileRepository> { answering("findProfile" to { _ -> Maybe.fromCallable<ProfileEntity> { profile } }) }
                single<ContentInfo> { answering("currentLocale" to { _ -> Observable.just("en") }) }
                single<EventSettingsRepository> { answering("loadSettings" to { _ -> Single.just(settings) }) }
            }))
        }.koin
    }

    @After
    fun tearDown() {
        stopKoin()
        resetSchedulers()
    }

    @Test
    fun openingAnEventDownloadsItAndRegisterSignsInOrOpensTheEvent() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val router = object : EventDetailsRouter {
            override fun goBack() = true.also { calls += "back" }
            override fun openEvent(url: String, title: String) { calls += "open $url" }
            override fun openMenu() { calls += "menu" }
            override fun openEventInfo() { calls += "event info" }
            override fun openAttendeeInfo() { calls += "attendee info" }
        }
        val auth = object : AuthNavigator {
            override fun signIn() = Completable.fromAction { calls += "sign in" }
            override suspend fun awaitSignIn() {}
        }
        // A first screen, created signed out.
        val screen = koin.get<EventDetailsFactory>().create(activity, 1001L, 0, router, auth, Theme.DARK)
        activity.setContentView(screen)

        val texts = screen.all().filterIsInstance<TextView>().map { it.text.toString() }
        assert("Kvalter Community Forum" in texts) { texts }
        assert("Three days of talks and networking" in texts) { texts }

        // The action row is the seventh child of the screen's first layout, and its first child is
        // the button pressed.
        val actions = (screen.getChildAt(0) as LinearLayout).getChildAt(6) as LinearLayout
        (actions.getChildAt(0) as Button).performClick()
        // Set after the first click, so only the second screen finds a profile.
        profile = ProfileEntity(42L, 7L, 1001L, personalInfo = "Speaker", groups = emptyList())
        val signedIn = koin.get<EventDetailsFactory>().create(activity, 1001L, 0, router, auth, Theme.DARK)
        activity.setContentView(signedIn)
        ((signedIn.getChildAt(0) as LinearLayout).getChildAt(6) as LinearLayout).getChildAt(0).performClick()
        // The router's `goBack` returns true and logs "back".
        assertEquals(true, screen.onBackPressed())

        // Each screen creation logs a download with true and then with false. The first click,
        // while signed out, asks to sign in, and the second screen's click, with a profile, opens
        // the attendee info.
        assertEquals(listOf("download 1001 true", "download 1001 false", "sign in", "download 1001 true", "download 1001 false", "attendee info", "back"), calls)
    }
}
