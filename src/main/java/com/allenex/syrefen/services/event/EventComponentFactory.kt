/*
 * Turns content entities from the API into event components by looking up the entity's runtime
 * class in a fixed table of constructor lambdas. Each lambda casts the entity to its own type and
 * passes it, with the id, to the matching event component. Types with no entry produce null.
 */
package com.allenex.syrefen.services.event

import com.allenex.syrefen.api.content.entities.AdministrationComponent
import com.allenex.syrefen.api.content.entities.AttendeesComponent
import com.allenex.syrefen.api.content.entities.ChatComponent
import com.allenex.syrefen.api.content.entities.MapComponent
import com.allenex.syrefen.api.content.entities.MeetingsComponent
import com.allenex.syrefen.api.content.entities.ProfileComponent
import com.allenex.syrefen.api.content.entities.ReactNativeComponent
import com.allenex.syrefen.api.content.entities.ScheduleComponent
import com.allenex.syrefen.api.content.entities.SpeakersComponent
import com.allenex.syrefen.api.content.entities.WebViewComponent
import kotlin.reflect.KClass

class EventComponentFactory {

    /**
     * Keys are API entity classes; values build the locally declared EventComponent, which is a
     * different type that shares the name. Because each lambda is reached only through its own
     * key, its cast matches the entity's runtime class and cannot fail. Adding a new type means
     * adding a pair here.
     */
    private val componentFactories: Map<KClass<out com.allenex.syrefen.api.content.entities.EventComponent>, ((id: Long, component: Any) -> EventComponent<*>)> =
        mapOf(
            SpeakersComponent::class to { id, component -> SpeakersEventComponent(id, component as SpeakersComponent) },
            ScheduleComponent::class to { id, component -> ScheduleEventComponent(id, component as ScheduleComponent) },
            AttendeesComponent::class to { id, component ->
                AttendeesEventComponent(
                    id,
                    component as AttendeesComponent
                )
            },
            WebViewComponent::class to { id, component -> WebViewEventComponent(id, component as WebViewComponent) },
            ProfileComponent::class to { id, component -> ProfileEventComponent(id, component as ProfileComponent) },
            ReactNativeComponent::class to { id, component ->
                EventComponentReactView(
                    id,
                    component as ReactNativeComponent
                )
            },
            ChatComponent::class to { id, component -> ChatEventComponent(id, component as ChatComponent) },
            MeetingsComponent::class to { id, component -> MeetingsEventComponent(id, component as MeetingsComponent) },
            AdministrationComponent::class to { id, component ->
                AdministrationEventComponent(
                    id,
                    component as AdministrationComponent
                )
            },
            MapComponent::class to { id, component -> MapEventComponent(id, component as MapComponent) }
        )


    fun <T : com.allenex.syrefen.api.content.entities.EventComponent> create(id: Long, component: T): EventComponent<*>? {
        // The lookup uses the exact runtime class, not subtype matching. A subclass of
        // SpeakersComponent, for example, finds no entry and returns null, as does any
        // unregistered type.
        return componentFactories[component::class]?.invoke(id, component)
    }
}
