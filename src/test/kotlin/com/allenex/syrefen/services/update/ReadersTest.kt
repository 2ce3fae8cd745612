package com.allenex.syrefen.services.update

import com.allenex.syrefen.api.ApiFacade
import com.allenex.syrefen.api.apiModule
import com.allenex.syrefen.api.content.entities.EventSettings
import com.allenex.syrefen.api.content.entities.MapComponent
import com.allenex.syrefen.api.mobile.ClientConfig
import com.allenex.syrefen.events.ContentInfo
import com.allenex.syrefen.events.data.ContentInfoKey
import com.allenex.syrefen.events.data.ContentLocale
import com.allenex.syrefen.services.update.reader.ReadMapOperation
import com.allenex.syrefen.services.update.reader.ReadStringsOperation
import com.allenex.syrefen.services.update.reader.ScheduleRead
import com.sun.net.httpserver.HttpServer
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress
import java.util.Date
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class ReadersTest {

    private lateinit var server: HttpServer
    private val paths = CopyOnWriteArrayList<String>()
    private lateinit var api: ApiFacade

    /** Stored content is up to date from this date on. */
    private class StoredVersion(private val stored: Date) : ContentInfo {
        override fun isUpToDate(eventId: Long, contentLocale: String, date: Date) = Single.just(!stored.before(date))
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
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            paths += exchange.requestURI.path
            val body = when (exchange.requestURI.path) {
                "/files/7/en/UpdatedContent.json" -> """{"sessions":[{"id":5,"title":"Keynote","startDate":"2020-03-01T09:30:00Z","tagIds":[1]}],
                    "locations":[{"id":3,"name":"Hall A"}]}"""
                "/files/7/en/EventStrings.json" -> """{"errors":{"userNotFound":"Unknown"}}"""
                "/files/7/en/GlobalMap.json" -> """{"pins":[{"id":1,"latitude":55.7,"longitude":37.6,"title":"Venue"}]}"""
                else -> "oops"
            }.toByteArray()
            exchange.sendResponseHeaders(if (body.size == 4) 500 else 200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        val config = ClientConfig("http://127.0.0.1:${server.address.port}/", null)
        api = startKoin { properties(mapOf("api.settings" to config, "api.url.time" to config.baseUrl)); modules(apiModule) }.koin.get()
    }

    @After
    fun tearDown() {
        stopKoin()
        server.stop(0)
    }

    private fun request(components: EventSettings = EventSettings()) = UpdateRequest(
        7, "en-US", "http://127.0.0.1:${server.address.port}/files/7/en/", "en", Date(2000), components)

    @Test
    fun newContentIsDownloadedAndCurrentContentIsNot() {
        val outdated = StoredVersion(Date(1000))
        val schedule = ScheduleRead(request(), outdated, api.eventsApi).blockingGet() as ScheduleRead.Data.ScheduleLoaded
        assertEquals("Keynote", schedule.schedule.sessions.single().title)
        assertEquals(listOf(1L), schedule.schedule.sessions.single().tagIds)
        assertEquals("Hall A", schedule.schedule.locations.single().name)
        val strings = ReadStringsOperation(request(), outdated, api.eventsApi).blockingGet() as ReadStringsOperation.Data.Strings
        assertEquals("Unknown", strings.strings.errors?.userNotFound)

        paths.clear()
        val current = StoredVersion(Date(2000))
        assertEquals(ScheduleRead.Data.Empty, ScheduleRead(request(), current, api.eventsApi).blockingGet())
        assertEquals(ReadStringsOperation.Data.Empty, ReadStringsOperation(request(), current, api.eventsApi).blockingGet())
        assertTrue(paths.isEmpty())
    }

    @Test
    fun mapIsReadOnlyForAnEventWithAGlobalMap() {
        val outdated = StoredVersion(Date(1000))
        assertEquals(ReadMapOperation.Data.Empty, ReadMapOperation(request(), outdated, api.mapsApi).blockingGet())

        val withMap = request(EventSettings(_components = listOf(MapComponent(settings = MapComponent.Settings(MapComponent.MapSettings(globalMap = true))))))
        val map = ReadMapOperation(withMap, outdated, api.mapsApi).blockingGet() as ReadMapOperation.Data.Map
        assertEquals("Venue", map.map.pins.single().title)
        assertEquals(listOf("/files/7/en/GlobalMap.json"), paths)
    }
}
