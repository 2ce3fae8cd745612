/*
 * The fields build, in this order, a database file, the "en" current-locale row for event `e`, and
 * the repository over that database's queries with fixed "en" locales and a fake profile
 * repository. One test writes 120 attendees and a speaker, stars one attendee, and checks paging,
 * the A-Z index, the favourites and speakers pages, and deletion. The other test checks that
 * update dates are kept per locale and that a missing date reads as Date(0).
 */
package com.allenex.syrefen.attendees.data

import androidx.paging.PagedList
import com.allenex.syrefen.awaitFirst
import com.allenex.syrefen.db.sqldelight.AttendeeRole as DbRole
import com.allenex.syrefen.db.sqldelight.Attendee2 as DbAttendee
import com.allenex.syrefen.db.sqldelight.CoreDatabase
import com.allenex.syrefen.db.sqldelight.CurrentLocale
import com.allenex.syrefen.db.sqldelight.DatabaseHolder
import com.allenex.syrefen.db.sqldelight.FavoriteType
import com.allenex.syrefen.events.DefaultContentInfo
import com.allenex.syrefen.events.DefaultEventPreferences
import com.allenex.syrefen.fake
import com.allenex.syrefen.meetings.data.Meeting
import com.squareup.sqldelight.android.AndroidSqliteDriver
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Date

/**
 * The attendees repository on the core database, the way the update writes attendees and the
 * list pages them.
 */
@RunWith(RobolectricTestRunner::class)
class DefaultAttendeesRepositoryTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * DatabaseHolder.set hands back the database it was given a driver for; the file is named
     * "attendees.db".
     */
    private val db: CoreDatabase = DatabaseHolder.set(AndroidSqliteDriver(DatabaseHolder.schema, context, "attendees.db"))
    private val e = 7L
    /**
     * The locale row for `e` is written before the repository is built.
     */
    private val contentInfo = DefaultContentInfo(db).also { db.currentLocaleQueries().upsert(CurrentLocale.Impl(e, "en")) }
    private val repository = DefaultAttendeesRepository(contentInfo, locales(),
        DefaultEventPreferences(context), fake<com.allenex.syrefen.profile.data.ProfileRepository>(), db.favoriteQueries(), db.attendeeQueries(), db.attendeeTextValueQueries(), db.attendeeDetailsQueries())

    private fun locales() = object : com.allenex.syrefen.events.EventLocaleRepository {
        override fun observeLocale(eventId: Long) = kotlinx.coroutines.flow.flowOf("en")
        override suspend fun getCurrentLocale(eventId: Long) = "en"
    }

    /**
     * The first value, "$id-en", is the row key; deleteAttendees later takes that key, not the
     * numeric id.
     */
    private fun attendee(id: Long, last: String, role: DbRole = DbRole.ATTENDEE) =
        DbAttendee.Impl("$id-en", id, e, "en", "A$id", last, "Acme", "Dev", null, null, "t$id", 0L, role, true, false)

    @Test
    fun pagesManyAttendeesAndFiltersFavourites() {
        // The last name is the letter 'A' + id % 26 followed by the id in three digits: id 26
        // gives "A026", id 1 gives "B001" and id 3 gives "D003".
        val names = (1L..120L).map { attendee(it, "%c%03d".format('A' + (it % 26).toInt(), it)) }
        repository.insertAttendees(names).blockingAwait()
        repository.insertAttendees(listOf(attendee(500, "Speaker", DbRole.SPEAKER))).blockingAwait()
        // Stars attendee 3 for device "dev", the device that every page call below passes.
        db.favoriteQueries().insert(e, "dev", null, 3, FavoriteType.ATTENDEE, false, null)
        // Gives attendee 3 a confirmed meeting status, which the favourites page reports.
        val statuses = listOf(AttendeeField(3, Meeting.Status.CONFIRMED))

        val all: PagedList<AttendeeItem> = repository.pageAllAttendees(e, "dev", statuses).awaitFirst()
        // The paged list reports all 121 rows (120 attendees and the speaker), but positions past
        // the loaded pages read as null until they are loaded.
        assertEquals(121, all.size)
        assertNull(all[120])
        // Asks for the pages around the end; awaitFirst then waits until position 120 has been
        // filled.
        all.loadAround(119)
        Observable.just(all).awaitFirst { it[120] != null }
        // The list is sorted by last name, and only ids 26 and 52 (of 26, 52, 78 and 104) start
        // with "A".
        assertEquals(listOf("A026", "A052"), all.take(2).map { it!!.lastName })

        // The A-Z index: the letters, and one letter per row that a letter jumps to.
        assertEquals(('A'..'Z').map { it.toString() }, repository.getAttendeesIndexLetters(e).blockingFirst().toList())
        val rows = repository.getAttendeesIndexRows(e).blockingFirst()
        // There is one row per attendee, each holding its position's letter, so the count matches
        // the paged list.
        assertEquals(121, rows.size)
        // Ids 26, 52, 78 and 104 fill rows 0 to 3 under "A", so "B" starts at row 4, where B001
        // sits.
        assertEquals(4, rows.indexOfFirst { it == "B" })
        assertEquals("B001", all[4]!!.lastName)

        val favourites = repository.pageFavoriteAttendees(e, "dev", statuses).awaitFirst()
        // Only attendee 3 was starred, and its meeting status comes from the statuses list passed
        // in.
        assertEquals(listOf(3L), favourites.map { it!!.attendeeId })
        assertEquals(Meeting.Status.CONFIRMED, favourites[0]!!.meetingStatus!!.status)
        assertEquals(true, favourites[0]!!.isFavorite)
        // Only the attendee written with the SPEAKER role is on the speakers page.
        assertEquals(listOf(500L), repository.pageAllSpeakers(e, "dev", statuses).awaitFirst().map { it!!.attendeeId })

        // Deleting row "3-en" removes the starred attendee, so the favourites page is empty.
        repository.deleteAttendees(listOf("3-en")).blockingAwait()
        assertEquals(0, repository.pageFavoriteAttendees(e, "dev", statuses).awaitFirst().size)
    }

    @Test
    fun updateDateIsKeptPerLocale() {
        // No date has been stored yet, so the getter falls back to Date(0).
        assertEquals(Date(0), repository.getUpdateDate(e, "en"))
        repository.setUpdateDate(e, "en", Date(5000))
        assertEquals(Date(5000), repository.getUpdateDate(e, "en"))
        // A date stored for "en" is not seen under "ru".
        assertEquals(Date(0), repository.getUpdateDate(e, "ru"))
    }
}
