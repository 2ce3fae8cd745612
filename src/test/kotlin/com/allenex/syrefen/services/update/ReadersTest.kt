/*
 * Runs the update's readers one at a time against a StubServer, through a Koin graph that holds
 * only the API module. StoredVersion fakes the stored content's date, so each test chooses whether
 * a read is due: content published at 2000 ms is read when stored content dates from 1000 and
 * skipped when it dates from 2000. request builds an UpdateRequest from the server's own content
 * info and settings, so the readers get the same input an update would pass them. OperationsReader
 * is then run with faked repositories to show that every kind of content comes back in one result.
 */
package com.allenex.syrefen.services.update

import com.allenex.syrefen.api.ApiFacade
import com.allenex.syrefen.api.apiModule
import com.allenex.syrefen.api.content.entities.EventSettings
import com.allenex.syrefen.api.content.entities.MapComponent
import com.allenex.syrefen.api.mobile.ClientConfig
import com.allenex.syrefen.events.ContentInfo
import com.allenex.syrefen.events.data.ContentInfoKey
import com.allenex.syrefen.events.data.ContentLocale
import com.allenex.syrefen.fake
import com.allenex.syrefen.services.update.reader.ReadMapOperation
import com.allenex.syrefen.services.update.reader.ReadStringsOperation
import com.allenex.syrefen.services.update.reader.ScheduleRead
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import com.allenex.syrefen.attendees.data.AttendeesDao
import com.allenex.syrefen.auth.data.CredentialsRepository
import com.allenex.syrefen.events.EventRepository
import com.allenex.syrefen.profile.data.ProfileRepository
import com.allenex.syrefen.services.update.reader.OperationsReader
import com.allenex.syrefen.services.update.reader.ReadAttendeesOperation
import io.reactivex.Maybe
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import stubs.server.StubServer
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ReadersTest {

    /**
     * Taken from Koin in setUp; each reader is given either its eventsApi or its mapsApi.
     */
    private lateinit var api: ApiFacade

    /** Stored content is up to date from this date on. */
    private class StoredVersion(private val stored: Date) : ContentInfo {
        /**
         * Up to date unless the stored date is before the published one, so equal dates count as
         * current: stored 2000 against published 2000 gives true, and stored 1000 gives false.
         */
        override fun isUpToDate(eventId: Long, contentLocale: String, date: Date) = Single.just(!stored.before(date))
        /**
         * The remaining members return fixed values or do nothing, so only isUpToDate differs
         * between tests.
         */
        override fun currentLocale(eventId: Long): Observable<String> = Observable.just("en")
        override fun resolveLocale(eventId: Long, appLocale: String, fallback: (Long) -> String?) = Single.just(appLocale)
        override fun update(key: ContentInfoKey) = Completable.complete()
        override fun getLocales(eventId: Long) = Single.just(emptyList<ContentLocale>())
        override fun saveContentInfo(eventId: Long, date: Date, contentLocale: String) = Completable.complete()
        override fun saveContent(items: List<ContentLocale>) = Completable.complete()
        override fun deleteContent(eventId: Long, appLocale: String) = Completable.complete()
        override fun deleteOutdated(eventId: Long, appLocale: String, contentLocale: String) = Completable.complete()
    }

    @Before
    fun setUp() {
        // Started before Koin; its handle is not kept because these tests leave its store
        // unchanged.
        StubServer.start()
        val config = ClientConfig("https://api.example/", null)
        // Only the API module is loaded, because the readers are built by hand.
        api = startKoin { properties(mapOf("api.settings" to config, "api.url.time" to "https://time.example/")); modules(apiModule) }.koin.get()
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    /** The event's content as the server describes it, published at [date]. */
    private fun request(date: Date): UpdateRequest {
        // The event's code and language select the content the server describes; contentPath and
        // contentLocale must be present, or the !! throws a NullPointerException.
        val info = api.eventsApi.getEventContentInfo("kvalter2017", "en").blockingGet()
        val settings = api.eventsApi.getEventSettings(info.contentPath!!).blockingGet()
        // The publication date comes from the caller, not the server, so each test decides whether
        // stored content counts as current.
        return UpdateRequest(1001, "en", info.contentPath!!, info.contentLocale!!, date, settings)
    }

    @Test
    fun newContentIsDownloadedAndCurrentContentIsNot() {
        // Published at 2000 against stored content from 1000, so every reader downloads.
        val request = request(Date(2000))
        val outdated = StoredVersion(Date(1000))
        // Each reader answers with its own result type; the cast fails the test if it answered
        // Empty.
        val schedule = ScheduleRead(request, outdated, api.eventsApi).blockingGet() as ScheduleRead.Data.ScheduleLoaded
        assertEquals(6, schedule.schedule.sessions.size)
        // Session 2 keeps its link to tag 1 after parsing.
        assertEquals(listOf(1L), schedule.schedule.sessions.first { it.id == 2L }.tagIds)
        assertTrue(schedule.schedule.advertisements.single().locationIds.isNotEmpty())
        val strings = ReadStringsOperation(request, outdated, api.eventsApi).blockingGet() as ReadStringsOperation.Data.Strings
        assertEquals("Leave event", strings.strings.menu?.exit)
        val map = ReadMapOperation(request, outdated, api.mapsApi).blockingGet() as ReadMapOperation.Data.Map
        assertEquals("Venue", map.map.pins.first().title)

        val current = StoredVersion(Date(2000))
        // With stored content dated 2000, each reader answers with its Empty object, compared by
        // equality.
        assertEquals(ScheduleRead.Data.Empty, ScheduleRead(request, current, api.eventsApi).blockingGet())
        assertEquals(ReadStringsOperation.Data.Empty, ReadStringsOperation(request, current, api.eventsApi).blockingGet())
        assertEquals(ReadMapOperation.Data.Empty, ReadMapOperation(request, current, api.mapsApi).blockingGet())
    }

    @Test
    fun mapIsReadOnlyForAnEventWithAGlobalMap() {
        // Keeps every settings component except MapComponent, so the settings no longer declare a
        // map, while the content is still out of date.
        val withoutMap = request(Date(2000)).let { it.copy(settings = EventSettings(_components = it.settings.components.filter { c -> c !is MapComponent })) }
        assertEquals(ReadMapOperation.Data.Empty, ReadMapOperation(withoutMap, StoredVersion(Date(1000)), api.mapsApi).blockingGet())
    }

    @Test
    fun allContentOfTheEventIsReadTogetherIncludingAttendeesWithItsApiToken() {
        // Faked collaborators: no current credentials, and an attendees update date at the epoch,
        // so stored attendees count as older than the server's.
        val reader = OperationsReader(api,
            fake<CredentialsRepository>("getCurrentCredentials" to Maybe.empty<Any>()),
            fake<EventRepository>(), fake<ProfileRepository>(),
            StoredVersion(Date(1000)), fake<AttendeesDao>("getUpdateDate" to Date(0)))

        // read gives one result whose data holds each operation's output, and toList collects them
        // for the type checks below.
        val data = reader.read(request(Date(2000))).blockingGet().data.toList()

        // Exactly one attendees result must be present, and it must hold attendees.
        val attendees = data.filterIsInstance<ReadAttendeesOperation.Data>().single()
        assertTrue(attendees.attendees.isNotEmpty())
        assertTrue(data.any { it is ScheduleRead.Data.ScheduleLoaded })
        assertTrue(data.any { it is ReadStringsOperation.Data.Strings })
        assertTrue(data.any { it is ReadMapOperation.Data.Map })
    }
}
