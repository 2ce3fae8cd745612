/*
 * Checks three app services under Robolectric. The app state service should mirror the process
 * lifecycle. The locale manager should choose between the device locale and a stored user choice.
 * The asset strings provider should return default AppStrings in the case tested. Both locale
 * tests use one preferences store, so a choice saved through one manager can be read by a new one.
 */
package com.allenex.syrefen.services

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import org.robolectric.RuntimeEnvironment
import com.allenex.syrefen.services.app.AndroidAppStateService
import com.allenex.syrefen.services.app.AppState
import com.allenex.syrefen.services.app.AppStrings
import com.allenex.syrefen.services.app.AssetAppStringsProvider
import com.allenex.syrefen.services.app.SharedPreferencesStore
import com.allenex.syrefen.services.locale.DefaultAppLocaleManager
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class AppServicesTest {

    private val context = RuntimeEnvironment.getApplication() as Context
    private val preferences = SharedPreferencesStore(context, "test.preferences")

    @Test
    fun appStateFollowsTheProcessLifecycle() {
        val service = AndroidAppStateService()
        val states = service.observeState().test()
        // The observer is attached before start, so the state assertion at the end covers both
        // lifecycle events driven below.
        service.start()

        // Casting to the registry lets the test push process lifecycle events itself.
        val lifecycle = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START)
        assertTrue(service.isForeground())
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        assertTrue(service.isBackground())

        states.assertValues(AppState.FOREGROUND, AppState.BACKGROUND)
    }

    @Test
    fun localeFollowsTheDeviceThenTheUsersChoice() {
        Locale.setDefault(Locale.forLanguageTag("en-GB"))
        val locales = DefaultAppLocaleManager(preferences, listOf("ru-RU", "en-US"), "ru-RU", true)
        // en-GB is not supported, but its language is
        assertEquals("en-US", locales.current().code)
        // No explicit choice has been made yet, so no selection is stored and the current locale
        // comes from the device.
        assertEquals(null, locales.selectedLocale())

        locales.setLocale("ru-RU")
        assertEquals("ru-RU", locales.current().code)
        // A second manager over the same preferences reads the saved choice back.
        assertEquals("ru-RU", DefaultAppLocaleManager(preferences, listOf("ru-RU", "en-US"), "ru-RU", true).selectedLocale())

        // German is neither a supported locale nor a supported language. After the choice is
        // cleared, the current locale therefore falls to the default "ru-RU".
        Locale.setDefault(Locale.GERMANY)
        locales.setLocale(null)
        assertEquals("ru-RU", locales.current().code)
    }

    @Test
    fun stringsProviderFallsBackToEmptyStrings() {
        val locales = DefaultAppLocaleManager(preferences, listOf("ru-RU"), "ru-RU", false)
        val strings = AssetAppStringsProvider(context.assets, locales, "strings/ApplicationStrings-%s.json", "ru-RU")
            .observeStrings()
            .blockingFirst()

        assertEquals(AppStrings(), strings)
        // Passes when terms is null or is not marked as default.
        assertFalse(strings.terms?.isDefault ?: false)
    }
}
