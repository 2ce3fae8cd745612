/*
 * Saves event settings and strings through repositories rooted at a temporary folder and reads
 * them back, keyed by event id and locale. Settings are read through a fresh repository each time,
 * so the value has to come back from storage. A missing event or locale fails the Rx result with
 * FileNotFoundException instead of yielding a default. For strings, a section that was never saved
 * reads back as its default.
 */
package com.allenex.syrefen.events

import com.allenex.syrefen.api.content.entities.EventSettings
import com.allenex.syrefen.api.content.entities.EventStrings
import com.allenex.syrefen.api.content.entities.MapComponent
import com.allenex.syrefen.api.content.entities.ProfileComponent
import com.allenex.syrefen.api.content.entities.hasMapComponent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.FileNotFoundException

@RunWith(RobolectricTestRunner::class)
class EventFilesTest {

    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun settingsAndStringsAreStoredPerEventAndLocaleAndReadBack() {
        // The map component lets the read-back be checked with hasMapComponent on the decoded
        // components, not only with equality.
        val settings = EventSettings(
            branding = EventSettings.Branding(title = "Expo", color = 0x7F102030),
            _components = listOf(
                ProfileComponent(id = "p", settings = ProfileComponent.Settings(confirmationTypes = setOf(ProfileComponent.ConfirmationType.EMAIL))),
                MapComponent(id = "m", settings = MapComponent.Settings(MapComponent.MapSettings(globalMap = true)))
            )
        )
        DefaultEventSettingsRepository(folder.root).saveSettings(42, "en", settings).blockingAwait()

        // A fresh repository has nothing cached, so this reads the file back.
        val read = DefaultEventSettingsRepository(folder.root).loadSettings(42, "en").blockingGet()
        assertEquals(settings, read)
        assertTrue(read.components.hasMapComponent())

        // Only "en" was saved for event 42, so "de" has nothing to read. test().await() waits for
        // the Single to end before the error is checked.
        DefaultEventSettingsRepository(folder.root).loadSettings(42, "de").test().await()
            .assertError(FileNotFoundException::class.java)

        val strings = DefaultEventStringsRepository(folder.root)
        strings.saveStrings(42, "en", EventStrings(errors = EventStrings.Errors("No such user"))).blockingAwait()
        assertEquals("No such user", strings.getStrings(42, "en").blockingGet().errors?.userNotFound)
        // registrationInfo was never set, so it must equal a default-constructed RegistrationInfo.
        assertEquals(EventStrings.RegistrationInfo(), strings.getStrings(42, "en").blockingGet().registrationInfo)
        // Event 7 was never saved, so the lookup fails the same way as a missing locale.
        strings.getStrings(7, "en").test().await().assertError(FileNotFoundException::class.java)
    }
}
