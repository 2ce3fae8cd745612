/*
 * Loads the polls of event 1001 from the stub server through `PollsService` and reads them back
 * from `PollsRepository`, both taken from one Koin context. The `noEvent` module gives an events
 * manager that never emits an event and completes any `openEvent` at once. The polls then come
 * only from the explicit `load` call.
 */
package com.allenex.syrefen.polls

import com.allenex.syrefen.api.apiModule
import com.allenex.syrefen.api.mobile.ClientConfig
import com.allenex.syrefen.polls.data.PollsRepository
import com.allenex.syrefen.polls.service.PollsService
import com.allenex.syrefen.services.event.EventsManager
import io.reactivex.Completable
import io.reactivex.Observable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.Koin
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class PollsTest {

    private lateinit var koin: Koin

    @Before
    fun setUp() {
        StubServer.start()
        val config = ClientConfig("https://api.example/", null)
        val noEvent = module {
            single<EventsManager> { object : EventsManager {
                /**
                 * `never` emits nothing and never completes, so no event change reaches the polls
                 * code.
                 */
                override fun observeEvent() = Observable.never<com.allenex.syrefen.services.event.EventSnapshot>()
                override fun openEvent(eventId: Long, updateRequired: Boolean) = Completable.complete()
            } }
        }
        koin = startKoin {
            properties(mapOf("api.settings" to config, "api.url.time" to "https://time.example/"))
            modules(listOf(apiModule, pollsModule, noEvent))
        }.koin
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun pollsAreLoadedForTheirSession() {
        // `blockingAwait` waits until the load is stored before the repository is read.
        koin.get<PollsService>().load(1001).blockingAwait()
        val polls = koin.get<PollsRepository>()

        // Arguments 1001 and 2 give one poll, with id 1, while the count for arguments 1 and 1001
        // is 0.
        assertEquals(listOf(1L), polls.observePolls(1001, 2).blockingFirst().map { it.id })
        assertEquals(0, polls.getPollsCount(1, 1001).blockingFirst())
    }
}
