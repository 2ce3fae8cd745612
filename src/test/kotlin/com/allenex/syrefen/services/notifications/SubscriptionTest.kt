/*
 * Checks that NotificationSubscriptionService, once started, registers with the hub named in
 * AzureConfig under the full tag set. That set is the package name, "platform-android", the
 * configured extra tags, the language, the stored current event and the logged-in user. Locale,
 * current event, push token and tag repositories all share one SharedPreferencesStore. The test
 * polls the static NotificationHub registrations, keyed by a pair whose first element is the hub
 * name, until the tags match or 15 seconds pass.
 */
package com.allenex.syrefen.services.notifications

import android.content.Context
import android.os.Looper
import com.allenex.syrefen.auth.AuthAction
import com.allenex.syrefen.auth.service.AuthService
import com.allenex.syrefen.fake
import com.allenex.syrefen.services.app.CurrentEventRepository
import com.allenex.syrefen.services.app.SharedPreferencesStore
import com.allenex.syrefen.services.locale.DefaultAppLocaleManager
import com.microsoft.windowsazure.messaging.NotificationHub
import kotlinx.coroutines.flow.flowOf
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SubscriptionTest {

    private val context = RuntimeEnvironment.getApplication() as Context
    private val preferences = SharedPreferencesStore(context, "subscription")

    @Test
    fun hubRegistrationCarriesTheEventUserAndLanguageTags() {
        // authStateFlow answers a login whose second value, 42, becomes "u-42"; every other call
        // gets null.
        val auth = fake<AuthService> { name, _ -> if (name == "authStateFlow") flowOf(AuthAction.LoggedIn(7, 42)) else null }
        // Event 7 is written through one repository and read back through a new one on the same
        // preferences, giving "event-7".
        CurrentEventRepository(preferences).setCurrent(7)
        // The app starts again with event 7 stored.
        val events = CurrentEventRepository(preferences)
        // "ru-RU" is the only supported locale and also the default, giving "language-ru-RU".
        val locales = DefaultAppLocaleManager(preferences, listOf("ru-RU"), "ru-RU", false)
        // The extra tag "brand-x" is expected among the registered tags.
        val settings = AzureConfig("demo-hub", "Endpoint=sb://hub.example/", arrayOf("brand-x"))

        NotificationSubscriptionService(context, settings, locales, events, DefaultPushTokenStorage(preferences),
            DefaultNotificationTagsRepository(preferences), auth).start()

        val expected = setOf(context.packageName, "platform-android", "brand-x", "language-ru-RU", "event-7", "u-42")
        var tags: Set<String>? = null
        val deadline = System.currentTimeMillis() + 15_000
        // Each pass idles the main looper and sleeps 50 ms so queued and background work can
        // advance. The loop stops as soon as the tags match, and the assertion reports the last
        // set read if time runs out.
        while (tags != expected && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
            // singleOrNull gives null while there is no registration for this hub, and also if
            // there is more than one.
            tags = NotificationHub.registrations.entries.singleOrNull { it.key.first == "demo-hub" }?.value?.tags
        }
        assertEquals(expected, tags)
    }
}
