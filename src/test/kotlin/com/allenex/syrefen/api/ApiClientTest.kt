/*
 * Runs the API module built by Koin against a local JDK HttpServer that picks its own port. setUp
 * starts the server first, then starts Koin with a config that points at it. The handler records
 * each request's path and two headers in `requests`. It answers by path: a settings JSON, a 401
 * for the auth path, and a 404 with an error array for everything else. The tests call through
 * ApiFacade, UserApi and EventInfoApi and check what was sent, how the JSON was parsed, and which
 * exception type each failure arrives as.
 */
package com.allenex.syrefen.api

import com.allenex.syrefen.api.common.entities.Theme
import com.allenex.syrefen.api.content.entities.MapComponent
import com.allenex.syrefen.api.content.entities.ProfileComponent
import com.allenex.syrefen.api.content.entities.hasMapComponent
import com.allenex.syrefen.api.content.entities.profileComponent
import com.allenex.syrefen.api.content.entities.theme
import com.allenex.syrefen.api.exception.ApiException
import com.allenex.syrefen.api.exception.NetworkException
import com.allenex.syrefen.api.exception.UnauthorizedException
import com.allenex.syrefen.api.mobile.ClientConfig
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.Koin
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class ApiClientTest {

    private lateinit var server: HttpServer
    /**
     * The handler appends from the server's thread while the test thread reads, so the list is a
     * thread-safe one.
     */
    private val requests = CopyOnWriteArrayList<String>()
    /**
     * Lazy because the port is known only after setUp has created the server; its first use is in
     * setUp's startKoin call, after the server exists.
     */
    private val config by lazy { ClientConfig("http://127.0.0.1:${server.address.port}/", null) }

    private lateinit var koin: Koin

    @Before
    fun setUp() {
        // Port 0 makes the system choose a free port, and backlog 0 leaves the queue length to the
        // system.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path
            // getFirst gives null for an absent header, so a request without it is recorded as
            // "auth=null" or "base=null".
            requests += "$path auth=${exchange.requestHeaders.getFirst("Authorization")} base=${exchange.requestHeaders.getFirst("X-Base-URL")}"
            val (code, body) = when (path) {
                "/content/42/en/EventSettings.json" -> 200 to """{"branding":{"title":"Expo","color":"#FF102030","theme":"DARK"},
                    "settings":{"token":"t"},
                    "components":[{"type":"profile","id":"p","settings":{"confirmationTypes":["SMS"]}},
                                  {"type":"unknownKind","id":"x"},
                                  {"type":"map","id":"m","settings":{"map":{"globalMap":true}}}]}"""
                "/api/mobile/auth" -> 401 to "{}"
                else -> 404 to """[{"id":"CHOSEN_PLACE_IS_BOOKED"}]"""
            }
            val bytes = body.toByteArray()
            // The response headers, with the exact body length, must be sent before anything is
            // written to the body.
            exchange.sendResponseHeaders(code, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        // The same config instance is registered as "api.settings", so a token set on it later in
        // a test is seen by the client that Koin builds.
        koin = startKoin { properties(mapOf("api.settings" to config, "api.url.time" to config.baseUrl)); modules(apiModule) }.koin
    }

    @After
    fun tearDown() {
        // Koin is stopped first so the next test can start it again with its own server's config.
        stopKoin()
        server.stop(0)
    }

    @Test
    fun contentFileIsReadFromTheFolderOfItsHeaderAndParsed() {
        // This reaches the Authorization header through the shared config, while no X-Base-URL
        // header is sent, as the first assertion shows.
        config.token = "user-token"
        val events = koin.get<ApiFacade>().eventsApi

        // Only the folder URL is passed; the recorded path shows the client appends
        // "EventSettings.json" to it.
        val settings = events.getEventSettings("http://127.0.0.1:${server.address.port}/content/42/en").blockingGet()

        assertEquals(listOf("/content/42/en/EventSettings.json auth=user-token base=null"), requests)
        // "#FF102030" is read as an ARGB int; the literal 0xFF102030 is a Long in Kotlin, and
        // toInt gives the same negative int.
        assertEquals(0xFF102030.toInt(), settings.branding?.color)
        assertEquals(Theme.DARK, settings.theme)
        // The component of an unknown kind is left out.
        assertEquals(listOf(ProfileComponent::class.java, MapComponent::class.java), settings.components.map { it.javaClass })
        assertEquals(setOf(ProfileComponent.ConfirmationType.SMS), settings.components.profileComponent()?.settings?.confirmationTypes)
        assertTrue(settings.components.hasMapComponent())
    }

    @Test
    fun failuresArriveAsApiNetworkAndUnauthorizedErrors() {
        val user = koin.get<UserApi>()
        val pin = user.signRequest(42, "1234").test().await()
        // A 401 arrives as UnauthorizedException, with an ApiException carrying code 401 as its
        // cause.
        pin.assertError { it is UnauthorizedException && (it.cause as ApiException).code == 401 }

        val notFound = koin.get<EventInfoApi>().getEventContentInfo("pub", "en").test().await()
        // Any other error status, here 404, arrives as a plain ApiException that carries the
        // status code.
        notFound.assertError { it is ApiException && it.code == 404 }

        // With the server stopped the connection itself fails, and that failure arrives as
        // NetworkException rather than ApiException.
        server.stop(0)
        val offline = koin.get<EventInfoApi>().getEventContentInfo("pub", "en").test().await()
        offline.assertError(NetworkException::class.java)
    }
}
