/*
 * Checks that TimeService adopts a server clock running one hour ahead of the device. A local HTTP
 * server answers the time path with the current time plus one hour, in whole seconds. Koin points
 * both the api and the time address at that server. The server starts when the test instance is
 * created and is stopped together with Koin after the test.
 */
package com.allenex.syrefen.services

import com.allenex.syrefen.api.apiModule
import com.allenex.syrefen.api.mobile.ClientConfig
import com.allenex.syrefen.services.time.TimeService
import com.allenex.syrefen.waitUntil
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress
import java.util.concurrent.TimeUnit
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class TimeServiceTest {

    private val hour = TimeUnit.HOURS.toMillis(1)
    /**
     * Port 0 lets the system pick a free port, which the test reads back from server.address.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/api/GetUTCTime") { exchange ->
            val body = """{"timestamp":${(System.currentTimeMillis() + hour) / 1000}}""".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }

    @After
    fun tearDown() {
        stopKoin()
        server.stop(0)
    }

    @Test
    fun serverClockAheadOfTheDeviceIsFollowed() {
        val url = "http://127.0.0.1:${server.address.port}/"
        val koin = startKoin {
            properties(mapOf("api.settings" to ClientConfig(url, null), "api.url.time" to url))
            modules(listOf(apiModule, appServicesModule))
        }.koin
        val service = koin.get<TimeService>()
        service.start()

        // Waits until at least half the hour is applied, which shows the server time has been
        // taken up.
        waitUntil(idle = false) { service.now().time - System.currentTimeMillis() >= hour / 2 }
        // The 2-second margin covers the dropped milliseconds and the request round trip.
        assertTrue(abs(service.now().time - System.currentTimeMillis() - hour) < 2_000)
    }
}
