/*
 * Checks that NetworkingModel builds its tabs from the event component whose id it is given. It
 * also checks that NetworkingPresenter opens the attendee search that matches a tab's kind. Koin
 * provides a fixed English locale and a settings repository that answers only observeSettings for
 * event 7 in English, with one chat and one meetings component. The presenter part records the
 * search types sent to the router.
 */
package com.allenex.syrefen.ui.networking

import com.allenex.syrefen.api.content.entities.ChatComponent
import com.allenex.syrefen.api.content.entities.EventSettings
import com.allenex.syrefen.api.content.entities.MeetingsComponent
import com.allenex.syrefen.attendees.ui.search.AttendeesSearch
import com.allenex.syrefen.events.EventLocaleRepository
import com.allenex.syrefen.events.EventSettingsRepository
import com.allenex.syrefen.fake
import com.allenex.syrefen.ui.networking.chats.NetworkingChatsTab
import com.allenex.syrefen.ui.networking.meetings.NetworkingMeetingsTab
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The networking screen's tabs come from its own menu component; "add" searches for the tab's kind. */
@RunWith(RobolectricTestRunner::class)
class NetworkingModelTest {
    /**
     * The ids "c" and "m" are what the model looks up, so they must differ.
     */
    private val settings = EventSettings(_components = listOf(ChatComponent(id = "c"), MeetingsComponent(id = "m")))

    init {
        startKoin {
            modules(module {
                single<EventLocaleRepository> { object : EventLocaleRepository {
                    override fun observeLocale(eventId: Long) = flowOf("en")
                    override suspend fun getCurrentLocale(eventId: Long) = "en"
                } }
                // Fails on any call except observeSettings(7, "en"), so the model must ask with
                // the event id and the locale taken from the locale repository.
                single { fake<EventSettingsRepository> { name, args ->
                    if (name == "observeSettings" && args[0] == 7L && args[1] == "en") flowOf(settings) else error(name) } }
            })
        }
    }

    @After
    fun tearDown() = stopKoin()

    /**
     * Takes only the first emission of pages; runBlocking waits for it.
     */
    private fun pages(component: String) = runBlocking { NetworkingModel(7, component).pages.first() }

    @Test
    fun theComponentDecidesTheTabAndAddSearchesForItsKind() {
        assertEquals(listOf(NetworkingChatsTab(7)), pages("c"))
        assertEquals(listOf(NetworkingMeetingsTab(7)), pages("m"))
        // An id that matches no component yields an empty tab list rather than an error.
        assertEquals(emptyList<Any>(), pages("other"))

        val searches = mutableListOf<AttendeesSearch.Type>()
        val presenter = NetworkingPresenter(RuntimeEnvironment.getApplication(), NetworkingModel(7, "c"), object : AttendeesRouter {
            override fun navigateToMenu() = Unit
            override fun openAttendeesSearch(type: AttendeesSearch.Type) { searches += type }
        })
        // Called in meetings-then-chats order, so the expected list follows that order. The tab
        // passed decides the search type even though the model was built for the chat component.
        presenter.addAttendees(NetworkingMeetingsTab(7))
        presenter.addAttendees(NetworkingChatsTab(7))
        assertEquals(listOf(AttendeesSearch.Type.MEETING_ATTENDEE, AttendeesSearch.Type.CHAT_ATTENDEE), searches)
    }
}
