/*
 * Checks how the attendee meeting options model turns the event settings stream into lists of
 * options. Koin gives the model objects from fake that answer by method name. The locale lookup
 * must come for 7, and the settings stream is handed out only for the locale "ru", so any other
 * call fails through error(name). The test pushes settings into the subject by hand and then reads
 * every list the model emitted.
 */
package com.allenex.syrefen.attendees.ui.details

import com.allenex.syrefen.api.content.entities.ChatComponent
import com.allenex.syrefen.api.content.entities.EventSettings
import com.allenex.syrefen.attendees.ui.details.meetings.AttendeeMeeting.AttendeeOption.CANCEL_MEETING
import com.allenex.syrefen.attendees.ui.details.meetings.AttendeeMeeting.AttendeeOption.CHAT_MESSAGE
import com.allenex.syrefen.attendees.ui.details.meetings.AttendeeMeetingOptionsModel
import com.allenex.syrefen.events.ContentInfo
import com.allenex.syrefen.events.EventSettingsRepository
import com.allenex.syrefen.fake
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module

/** The options of a meeting with an attendee follow whether the event's chats are on. */
class AttendeeMeetingOptionsTest {
    private val settings = PublishSubject.create<EventSettings>()

    init {
        startKoin {
            modules(module {
                single { fake<ContentInfo> { name, args -> if (name == "currentLocale" && args[0] == 7L) Observable.just("ru") else error(name) } }
                single { fake<EventSettingsRepository> { name, args -> if (name == "getSettingsStream" && args[1] == "ru") settings else error(name) } }
            })
        }
    }

    @After
    fun tearDown() = stopKoin()

    private fun chats(enabled: Boolean) = EventSettings(_components = listOf(ChatComponent(settings = ChatComponent.Settings(enabled))))

    @Test
    fun chatIsOfferedOnlyWhileChatsAreOnAndTheListChangesOnlyWithTheFlag() {
        val options = AttendeeMeetingOptionsModel(7L).getOptions().test()

        // Trace: true gives [chat, cancel]. The second true gives the same list and must not be
        // emitted again. Settings with no chat component, then false, both give [cancel], emitted
        // once, so two lists come out in all.
        settings.onNext(chats(true))
        settings.onNext(chats(true))
        settings.onNext(EventSettings())
        settings.onNext(chats(false))

        assertEquals(listOf(listOf(CHAT_MESSAGE, CANCEL_MEETING), listOf(CANCEL_MEETING)), options.values())
    }
}
