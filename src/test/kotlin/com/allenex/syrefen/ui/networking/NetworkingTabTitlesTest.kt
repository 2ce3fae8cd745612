/*
 * Checks that each networking tab title reads its text from the matching component in the event
 * settings, and uses the app's default when that component has no title. start registers a fixed
 * English locale and a settings repository that returns the given settings. Each test must call
 * start before building a title, and tearDown stops Koin afterwards.
 */
package com.allenex.syrefen.ui.networking

import com.allenex.syrefen.api.content.entities.ChatComponent
import com.allenex.syrefen.api.content.entities.EventSettings
import com.allenex.syrefen.api.content.entities.MeetingsComponent
import com.allenex.syrefen.events.EventLocaleRepository
import com.allenex.syrefen.events.EventSettingsRepository
import com.allenex.syrefen.fake
import com.allenex.syrefen.ui.networking.chats.NetworkingChatsTabTitle
import com.allenex.syrefen.ui.networking.meetings.NetworkingMeetingsTabTitle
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

/**
 * The networking tabs take their titles from the event's chat and meetings components, else the
 * app's own.
 */
@RunWith(RobolectricTestRunner::class)
class NetworkingTabTitlesTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Koin is started per test rather than in init, so each test can pass its own settings.
     */
    private fun start(settings: EventSettings) = startKoin {
        modules(listOf(module {
            single<EventLocaleRepository> {
                object : EventLocaleRepository {
                    override fun observeLocale(eventId: Long) = flowOf("en")
                    override suspend fun getCurrentLocale(eventId: Long) = "en"
                }
            }
            single {
                fake<EventSettingsRepository> { name, args ->
                    check(name == "observeSettings" && args[1] == "en")
                    flowOf(settings)
                }
            }
        }))
    }

    @After
    fun tearDown() = stopKoin()

    @Test
    fun componentTitleElseDefault() = runBlocking {
        // The chat component has a title and the meetings component has null, so both branches
        // run.
        start(EventSettings(_components = listOf(ChatComponent(title = "Talk"), MeetingsComponent(title = null))))
        assertEquals("Talk", NetworkingChatsTabTitle(context, 7).value().first())
        // With a null component title, the app's default must resolve to "Meetings" in the test's
        // locale.
        assertEquals("Meetings", NetworkingMeetingsTabTitle(context, 7).value().first())
    }
}
