/*
 * Builds the option list for an attendee meeting as an Rx stream. The event's current locale
 * selects a settings stream, each settings value is reduced to whether chats are enabled, and that
 * flag picks the options. CANCEL_MEETING is in both lists, and CHAT_MESSAGE comes before it only
 * when chats are enabled.
 */
package com.allenex.syrefen.attendees.ui.details.meetings

import com.allenex.syrefen.api.content.entities.EventSettings
import com.allenex.syrefen.api.content.entities.isChatsEnabled
import com.allenex.syrefen.attendees.ui.details.meetings.AttendeeMeeting.AttendeeOption.CANCEL_MEETING
import com.allenex.syrefen.attendees.ui.details.meetings.AttendeeMeeting.AttendeeOption.CHAT_MESSAGE
import com.allenex.syrefen.events.ContentInfo
import com.allenex.syrefen.events.EventSettingsRepository
import com.allenex.syrefen.ui.common.options.OptionItem
import com.allenex.syrefen.ui.common.options.OptionsModel
import io.reactivex.Observable
import io.reactivex.functions.Function
import org.koin.core.KoinComponent
import org.koin.core.inject

class AttendeeMeetingOptionsModel(private val eventId: Long) : OptionsModel, KoinComponent {

    private val contentInfo by inject<ContentInfo>()

    private val eventSettings by inject<EventSettingsRepository>()

    override fun getOptions(): Observable<List<OptionItem>> {
        // switchMap drops the settings stream of the previous locale when a new locale arrives.
        // distinctUntilChanged stops repeated settings with the same chat flag from emitting an
        // identical list, so flags true, true, false give two lists.
        return contentInfo.currentLocale(eventId)
            .switchMap { eventSettings.getSettingsStream(eventId, it) }
            .map(ChatsEnabledMapper)
            .distinctUntilChanged()
            .map(ChatOptionsMapper)
    }

    private object ChatsEnabledMapper : Function<EventSettings, Boolean> {
        override fun apply(it: EventSettings): Boolean {
            return it.components.isChatsEnabled
        }
    }

    private object ChatOptionsMapper : Function<Boolean, List<OptionItem>> {
        override fun apply(chatsEnabled: Boolean): List<OptionItem> {
            return when (chatsEnabled) {
                true -> listOf(CHAT_MESSAGE, CANCEL_MEETING)
                false -> listOf(CANCEL_MEETING)
            }
        }
    }
}
