package com.allenex.syrefen.services.event

import android.content.Context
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
import com.allenex.syrefen.db.sqldelight.Tag2
import com.allenex.syrefen.db.sqldelight.TagVisibility
import com.allenex.syrefen.schedule.data.ScheduleTags
import com.allenex.syrefen.services.badge.Badge
import com.allenex.syrefen.services.notifications.data.NotificationsRepository
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import org.koin.core.KoinComponent
import org.koin.core.get

/**
 * A menu component of an open event, made from the settings' component. Two are equal when they
 * are of one kind, for one event, from equal settings; attach and detach bracket its time in the
 * menu.
 */
abstract class EventComponent<out T : com.allenex.syrefen.api.content.entities.EventComponent>(
    val eventId: Long,
    val component: T
) : KoinComponent {
    val title: String?
        get() = component.title

    /** What the menu shows beside the component; most components show nothing. */
    open val badge: Observable<Badge<*>>
        get() = Observable.just(Badge.None)

    /** The pushes of this component not opened yet. */
    protected fun notificationsBadge(): Observable<Badge<*>> =
        get<NotificationsRepository>().observeCount(id().orEmpty()).map { Badge.from(it) }

    val groups: List<Long>
        get() = component.groups

    open val isVisible: Boolean
        get() = true

    fun id(): String? = component.id

    open fun attach(context: Context) {}

    open fun detach() {}

    override fun equals(other: Any?): Boolean =
        this === other || (other != null && javaClass == other.javaClass &&
            eventId == (other as EventComponent<*>).eventId && component == other.component)

    override fun hashCode(): Int = 31 * eventId.hashCode() + component.hashCode()
}

class SpeakersEventComponent(eventId: Long, component: SpeakersComponent) : EventComponent<SpeakersComponent>(eventId, component)

class ScheduleEventComponent(eventId: Long, component: ScheduleComponent) : EventComponent<ScheduleComponent>(eventId, component) {

    /** The event's tags, followed while the component is in the menu. */
    private var tags: List<Tag2> = emptyList()
    private var tagsSubscription: Disposable? = null

    /**
     * Some of the schedule's tags show in the schedule, so its sessions can be picked by tag.
     */
    val isTagged: Boolean
        get() = tags.any { it.visibility == TagVisibility.VISIBLE_IN_SCHEDULE }

    /** The event's content lists tags at all. */
    fun hasTags(): Boolean = tags.isNotEmpty()

    override fun attach(context: Context) {
        tagsSubscription = get<ScheduleTags>().tags(eventId).subscribe({ tags = it }, { tags = emptyList() })
    }

    override fun detach() {
        tagsSubscription?.dispose()
    }
}

class AttendeesEventComponent(eventId: Long, component: AttendeesComponent) : EventComponent<AttendeesComponent>(eventId, component)

class WebViewEventComponent(eventId: Long, component: WebViewComponent) : EventComponent<WebViewComponent>(eventId, component) {

    override val badge: Observable<Badge<*>>
        get() = notificationsBadge()
}

class ProfileEventComponent(eventId: Long, component: ProfileComponent) : EventComponent<ProfileComponent>(eventId, component) {

    /**
     * The event lets no one in before registering.
     */
    fun isRequired(): Boolean = component.settings?.isRegistrationRequired ?: false
}

class EventComponentReactView(eventId: Long, val nativeComponent: ReactNativeComponent) :
    EventComponent<ReactNativeComponent>(eventId, nativeComponent) {

    val viewType: ReactNativeComponent.ReactViewType?
        get() = nativeComponent.settings?.viewType

    override val badge: Observable<Badge<*>>
        get() = notificationsBadge()
}

class ChatEventComponent(eventId: Long, component: ChatComponent) : EventComponent<ChatComponent>(eventId, component) {

    override val isVisible: Boolean
        get() = component.settings?.enabled ?: true
}

class MeetingsEventComponent(eventId: Long, component: MeetingsComponent) : EventComponent<MeetingsComponent>(eventId, component)

class AdministrationEventComponent(eventId: Long, component: AdministrationComponent) :
    EventComponent<AdministrationComponent>(eventId, component)

class MapEventComponent(eventId: Long, component: MapComponent) : EventComponent<MapComponent>(eventId, component)

/**
 * The profile component of the first event emitted, if it has one.
 */
fun Observable<out EventSnapshot>.asProfileEvent(): Maybe<ProfileEventComponent> =
    firstElement()
        .flatMap { it.observeComponents().firstElement() }
        .flatMap { components -> Maybe.fromCallable { components.filterIsInstance<ProfileEventComponent>().firstOrNull() } }
