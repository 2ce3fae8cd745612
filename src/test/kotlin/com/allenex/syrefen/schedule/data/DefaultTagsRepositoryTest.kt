/*
 * Checks the tag repository against a real SQLite file database under Robolectric: it inserts
 * three tags of one event, selects two of them, then prunes to a given set. The database is
 * registered in DatabaseHolder before the repository is built. The event's "en" locale row is
 * written while the repository's content info is being created, so it exists before any tag call.
 */
package com.allenex.syrefen.schedule.data

import com.allenex.syrefen.Color
import com.allenex.syrefen.db.sqldelight.CoreDatabase
import com.allenex.syrefen.db.sqldelight.CurrentLocale
import com.allenex.syrefen.db.sqldelight.DatabaseHolder
import com.allenex.syrefen.db.sqldelight.Tag2
import com.allenex.syrefen.db.sqldelight.TagVisibility
import com.allenex.syrefen.events.DefaultContentInfo
import com.squareup.sqldelight.android.AndroidSqliteDriver
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.TimeUnit

/**
 * The tags repository stores tags, keeps a selection of them and drops all but the kept tags.
 */
@RunWith(RobolectricTestRunner::class)
class DefaultTagsRepositoryTest {
    private val db: CoreDatabase = DatabaseHolder.set(
        AndroidSqliteDriver(DatabaseHolder.schema, RuntimeEnvironment.getApplication(), "tags.db"))
    /**
     * Event id shared by the locale row, every tag and every repository call.
     */
    private val e = 3L
    private val repository = DefaultTagsRepository(
        DefaultContentInfo(db).also { db.currentLocaleQueries().upsert(CurrentLocale.Impl(e, "en")) },
        db.tagQueries(), db.tagSelectedQueries())

    /**
     * Tag keys take the form event-id-locale, so tag(2) gives key "3-2-en" with title "T2".
     */
    private fun tag(id: Long) = Tag2.TagModelImpl("$e-$id-en", e, id, "en", "T$id", Color(0), TagVisibility.VISIBLE_IN_SCHEDULE)

    @Test
    fun storesSelectsAndPrunesTags() {
        repository.insertTags(listOf(tag(1), tag(2), tag(3))).blockingAwait()
        repository.confirmTagsSelection(e, listOf(3L, 1L)).blockingAwait()
        // The selection was confirmed as 3 then 1, and sorting makes the check independent of the
        // order the query returns.
        assertEquals(listOf(1L, 3L), repository.selectedTags(e).timeout(5, TimeUnit.SECONDS).blockingFirst().map { it.serverId }.sorted())
        assertEquals(2L, repository.selectedTagsCount(e).timeout(5, TimeUnit.SECONDS).blockingFirst())
        // Keeping ids 1 and 2 out of tags 1, 2 and 3 removes only tag 3, so two tags are left to
        // count.
        repository.deleteAllExcept(listOf(1L, 2L), e, "en").blockingAwait()
        assertEquals(2L, repository.tagsCount(e).timeout(5, TimeUnit.SECONDS).blockingFirst())
    }
}
