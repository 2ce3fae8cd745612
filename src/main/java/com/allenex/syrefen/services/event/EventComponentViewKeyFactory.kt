/*
 * Maps an event's menu component to the navigation key of its screen by the component's concrete
 * class. Every key gets the event ID. Schedule, map, attendee, speaker and networking keys turn a
 * null component ID into an empty string. Web, administration and React keys keep a nullable ID
 * and take the title, which is empty when absent.
 */
package com.allenex.syrefen.services.event

import com.allenex.syrefen.api.content.entities.ReactNativeComponent.ContentType
import com.allenex.syrefen.attendees.data.AttendeeRole
import com.allenex.syrefen.api.content.entities.ReactNativeComponent.ReactViewType
import com.allenex.syrefen.react.ReactConfig
import com.allenex.syrefen.services.navigation.ViewKey
import com.allenex.syrefen.services.web.WebResource
import com.allenex.syrefen.ui.MapKey
import com.allenex.syrefen.ui.ReactKey
import com.allenex.syrefen.ui.WebKey
import com.allenex.syrefen.ui.attendees.AttendeesKey
import com.allenex.syrefen.ui.networking.NetworkingKey
import com.allenex.syrefen.ui.profile.ProfileCardKey
import com.allenex.syrefen.ui.sessions.ScheduleKey

/**
 * The screen that shows a menu component of the open event; null for a component that has no
 * screen of its own (or, for a web page, no address).
 */
class EventComponentViewKeyFactory {

    fun key(component: EventComponent<*>): ViewKey? {
        val eventId = component.eventId
        val componentId = component.id()
        // The title is read only for web, administration and React keys.
        val title = component.title.orEmpty()

        // Chat and meetings share one networking key, and attendees and speakers share
        // AttendeesKey, told apart by role. A web or administration component without a URL yields
        // null, as does a React one without settings or any other subclass.
        return when (component) {
            is ScheduleEventComponent -> ScheduleKey(eventId, componentId.orEmpty())
            is MapEventComponent -> MapKey(eventId, componentId.orEmpty())
            is AttendeesEventComponent -> AttendeesKey(eventId, componentId.orEmpty(), AttendeeRole.ATTENDEE)
            is SpeakersEventComponent -> AttendeesKey(eventId, componentId.orEmpty(), AttendeeRole.SPEAKER)
            is ChatEventComponent, is MeetingsEventComponent -> NetworkingKey(eventId, componentId.orEmpty())
            is ProfileEventComponent -> ProfileCardKey(eventId)
            is WebViewEventComponent -> component.component.settings?.url
                    ?.let { WebKey(eventId, componentId, WebResource(it, title)) }
            is AdministrationEventComponent -> component.component.settings?.url
                    ?.let { WebKey(eventId, componentId, WebResource(it, title)) }
            is EventComponentReactView -> component.nativeComponent.settings?.let {
                // A missing path becomes empty, and missing content and view types fall back to
                // URL and DEFAULT; properties pass through as they are.
                ReactKey(eventId, componentId, ReactConfig(title, it.path.orEmpty(), it.contentType ?: ContentType.URL,
                        it.viewType ?: ReactViewType.DEFAULT, properties = it.properties))
            }
            else -> null
        }
    }
}
