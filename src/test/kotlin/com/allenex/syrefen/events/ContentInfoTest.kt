/*
 * Runs ContentInfo against a Koin-built database and checks its per-event bookkeeping. It covers
 * locale resolution with and without stored content, saving and deleting content locales, matching
 * stored content against a date and language, and which locale becomes current after update. The
 * steps share one database, so each assertion depends on what the saves and deletes before it left
 * behind.
 */
package com.allenex.syrefen.events

import com.allenex.syrefen.events.data.ContentLocale
import com.allenex.syrefen.events.data.contentInfoKey
import com.allenex.syrefen.events.data.contentItems
import com.allenex.syrefen.services.databaseModule
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.Koin
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ContentInfoTest {

    private val koin: Koin = startKoin {
        androidContext(RuntimeEnvironment.getApplication())
        properties(mapOf("core.db.name" to "core-test.db"))
        modules(listOf(databaseModule, eventServicesModule))
    }.koin

    @After
    fun tearDown() = stopKoin()

    @Test
    fun localesAndVersionsAreStoredPerEvent() {
        val info = koin.get<ContentInfo>()

        // Nothing stored: the last locale used, else the app locale itself.
        assertEquals("de", info.resolveLocale(7, "en-US") { "de" }.blockingGet())
        assertEquals("en-US", info.resolveLocale(7, "en-US") { null }.blockingGet())

        info.saveContent(contentItems(7, "en-US", "en")).blockingAwait()
        info.saveContent(contentItems(7, "ru-RU", "ru")).blockingAwait()
        // Once content for "en-US" is stored, its content language "en" wins over the "de" the
        // lambda offers.
        assertEquals("en", info.resolveLocale(7, "en-US") { "de" }.blockingGet())
        assertEquals(setOf(ContentLocale(7, "en-US", "en"), ContentLocale(7, "ru-RU", "ru")), info.getLocales(7).blockingGet().toSet())

        // Deleting "ru-RU" removes only that pair; the "en-US" entry stays.
        info.deleteContent(7, "ru-RU").blockingAwait()
        assertEquals(listOf(ContentLocale(7, "en-US", "en")), info.getLocales(7).blockingGet())

        assertEquals(false, info.isUpToDate(7, "en", Date(1000)).blockingGet())
        // isUpToDate matches event, language and date exactly. After saving date 1000 for event 7,
        // date 1000 passes, while date 1001 or event 8 fails.
        info.saveContentInfo(7, Date(1000), "en").blockingAwait()
        assertEquals(true, info.isUpToDate(7, "en", Date(1000)).blockingGet())
        assertEquals(false, info.isUpToDate(7, "en", Date(1001)).blockingGet())
        assertEquals(false, info.isUpToDate(8, "en", Date(1000)).blockingGet())

        // After update with event 7 and "en", both ContentInfo.currentLocale and
        // EventLocaleRepository report "en", so both read the same stored state.
        info.update(contentInfoKey(7, "en")).blockingAwait()
        assertEquals("en", info.currentLocale(7).blockingFirst())
        assertEquals("en", runBlocking { koin.get<EventLocaleRepository>().getCurrentLocale(7) })
    }
}
