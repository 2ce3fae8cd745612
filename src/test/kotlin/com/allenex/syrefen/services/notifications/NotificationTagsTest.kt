/*
 * Checks DefaultNotificationTagsRepository over a SharedPreferencesStore named "tags": adding,
 * replacing by pattern, and removing tags. It also checks that a second repository on the same
 * store reads the same set, and that TickFlow filters event ids.
 */
package com.allenex.syrefen.services.notifications

import android.content.Context
import com.allenex.syrefen.services.app.SharedPreferencesStore
import com.allenex.syrefen.services.locale.LocaleState
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NotificationTagsTest {

    private val preferences = SharedPreferencesStore(RuntimeEnvironment.getApplication() as Context, "tags")

    @Test
    fun languageTagIsReplacedAndTagsAreKeptOnDisk() = runBlocking {
        val repository = DefaultNotificationTagsRepository(preferences)
        repository.addAll(listOf(NotificationTag("platform-android"), NotificationTag.forEvent(7)))

        // TagFlow gives one tag per locale state, and each replaces whatever matches
        // "language-.+". So "language-en-US" is swapped for "language-ru-RU", and only the last
        // survives.
        TagFlow(flowOf(LocaleState("en-US"), LocaleState("ru-RU")))
            .toList()
            .forEach { repository.replace("language-.+", it) }
        repository.add(NotificationTag.forUser(42))
        repository.remove(NotificationTag.forEvent(7))

        // forUser(42) is stored as "u-42"; the event 7 tag is gone after remove.
        val expected = setOf(NotificationTag("platform-android"), NotificationTag("language-ru-RU"), NotificationTag("u-42"))
        assertEquals(expected, repository.observeTags().first())
        // A fresh repository on the same preferences sees the same set, so the tags were written
        // to disk.
        assertEquals(expected, DefaultNotificationTagsRepository(preferences).observeTags().first())
    }

    @Test
    fun tickFlowDropsTheNoEventId() = runBlocking {
        // -1 is dropped and 0 kept: -1, 0, -1, 5 becomes 0, 5.
        assertEquals(listOf(0L, 5L), TickFlow(flowOf(-1L, 0L, -1L, 5L)).toList())
    }
}
