/*
 * Models the event menu as a hierarchy of component data classes that Gson reads polymorphically.
 * The adapter looks up the JSON type string in KINDS and reads the whole object as the class it
 * finds, so a new kind needs both a data class and a KINDS entry. The top-level helpers find the
 * first component of a kind in a list and read its optional settings, treating a missing component
 * or setting as off.
 */
package com.allenex.syrefen.api.content.entities

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.annotations.JsonAdapter
import java.lang.reflect.Type

/**
 * One entry of the event's menu. The "type" field picks the kind; an unknown kind reads as null.
 * [groups] lists the participant groups that see it (empty: everyone).
 */
@JsonAdapter(EventComponent.Adapter::class)
abstract class EventComponent {
    /**
     * Each subclass defaults type to its own KINDS key, so an instance built in code serializes
     * with the key the adapter reads back.
     */
    abstract val type: String?
    abstract val id: String?
    abstract val title: String?
    protected abstract val groupIds: List<Long>?

    val groups: List<Long>
        get() = groupIds.orEmpty()

    class Adapter : JsonDeserializer<EventComponent?>, JsonSerializer<EventComponent> {

        override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): EventComponent? {
            // A missing or JSON-null type gives a null key, which KINDS does not contain, so the
            // component reads as null. A json value that is not an object makes asJsonObject
            // throw.
            val type = json.asJsonObject.get("type")?.takeUnless { it.isJsonNull }?.asString
            val kind = KINDS[type] ?: return null
            // The full object is read as the concrete class, type field included, so the type
            // property keeps the value that was sent.
            return context.deserialize(json, kind)
        }

        // Serializes by the runtime class, so fields that exist only in a subclass, such as
        // settings, are written as well.
        override fun serialize(src: EventComponent, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
            context.serialize(src, src.javaClass)
    }

    companion object {
        /**
         * Keys are the exact, case-sensitive type strings: "webView" maps to WebViewComponent,
         * while "webview" reads as null.
         */
        val KINDS: Map<String?, Class<out EventComponent>> = mapOf(
            "speakers" to SpeakersComponent::class.java,
            "schedule" to ScheduleComponent::class.java,
            "attendees" to AttendeesComponent::class.java,
            "webView" to WebViewComponent::class.java,
            "profile" to ProfileComponent::class.java,
            "reactNative" to ReactNativeComponent::class.java,
            "chat" to ChatComponent::class.java,
            "meetings" to MeetingsComponent::class.java,
            "administration" to AdministrationComponent::class.java,
            "map" to MapComponent::class.java
        )
    }
}

data class SpeakersComponent(
    override val type: String? = "speakers", override val id: String? = null, override val title: String? = null,
    override val groupIds: List<Long>? = null
) : EventComponent()

data class ScheduleComponent(
    override val type: String? = "schedule", override val id: String? = null, override val title: String? = null,
    override val groupIds: List<Long>? = null
) : EventComponent()

data class AttendeesComponent(
    override val type: String? = "attendees", override val id: String? = null, override val title: String? = null,
    override val groupIds: List<Long>? = null
) : EventComponent()

data class WebViewComponent(
    override val type: String? = "webView", override val id: String? = null, override val title: String? = null,
    override val groupIds: List<Long>? = null,
    val settings: Settings? = null
) : EventComponent() {
    data class Settings(val url: String? = null)
}

data class ChatComponent(
    override val type: String? = "chat", override val id: String? = null, override val title: String? = null,
    override val groupIds: List<Long>? = null,
    val settings: Settings? = null
) : EventComponent() {
    /**
     * Every parameter has a default, so Kotlin generates a no-argument constructor and Gson keeps
     * enabled true when the field is missing. A chat component with no settings at all still
     * counts as disabled in isChatsEnabled.
     */
    data class Settings(val enabled: Boolean = true)

    fun title(): String? = title
}

data class MeetingsComponent(
    override val type: String? = "meetings", override val id: String? = null, override val title: String? = null,
    override val groupIds: List<Long>? = null
) : EventComponent()

data class AdministrationComponent(
    override val type: String? = "administration", override val id: String? = null, override val title: String? = null,
    override val groupIds: List<Long>? = null,
    val settings: Settings? = null
) : EventComponent() {
    data class Settings(val url: String? = null)
}

data class MapComponent(
    override val type: String? = "map", override val id: String? = null, override val title: String? = null,
    override val groupIds: List<Long>? = null,
    val settings: Settings? = null
) : EventComponent() {
    data class Settings(val map: MapSettings? = null)

    /**
     * Which maps the event has: a global (street) map and/or indoor floor plans.
     */
    data class MapSettings(
        val title: String? = null,
        val globalMap: Boolean = false,
        val indoorMap: Boolean = false
    )
}

data class ProfileComponent(
    override val type: String? = "profile", override val id: String? = null, override val title: String? = null,
    override val groupIds: List<Long>? = null,
    val settings: Settings? = null
) : EventComponent() {

    /**
     * With every field defaulted, a settings object that leaves out a flag reads it as false and
     * reads confirmationTypes as null.
     */
    data class Settings(
        val enabled: Boolean = false,
        val isRegistrationRequired: Boolean = false,
        val isIdUsed: Boolean = false,
        val isSignUpDisabled: Boolean = false,
        val defaultCountry: String? = null,
        val confirmationTypes: Set<ConfirmationType>? = null
    )

    enum class ConfirmationType { SMS, EMAIL }
}

data class ReactNativeComponent(
    override val type: String? = "reactNative", override val id: String? = null, override val title: String? = null,
    override val groupIds: List<Long>? = null,
    val settings: Settings? = null
) : EventComponent() {

    data class Settings(
        val path: String? = null,
        val contentType: ContentType? = null,
        val viewType: ReactViewType? = null,
        val params: Map<String, String>? = null,
        val properties: Map<String, Any>? = null
    )

    /**
     * Where the script comes from: a URL, or a bundle in the app's assets.
     */
    enum class ContentType { URL, ASSET }

    enum class ReactViewType { DEFAULT, POLL, SOCIAL_FEED }
}

/**
 * Returns the first ProfileComponent in list order and ignores any later ones.
 * findProfileComponent, findProfile and the JvmName variant all delegate here.
 */
fun List<EventComponent>.profileComponent(): ProfileComponent? = filterIsInstance<ProfileComponent>().firstOrNull()

fun List<EventComponent>.findProfileComponent(): ProfileComponent? = profileComponent()

/**
 * The JvmName is needed because this top-level function and the extension of the same name both
 * compile to one static method taking a List, which would clash on the JVM.
 */
@JvmName("findProfileComponentIn")
fun findProfileComponent(components: List<EventComponent>): ProfileComponent? = components.profileComponent()

fun List<EventComponent>.findProfile(): ProfileComponent? = profileComponent()

fun chatsComponent(components: List<EventComponent>): ChatComponent? = components.filterIsInstance<ChatComponent>().firstOrNull()

fun List<EventComponent>.findMeetingsComponent(): MeetingsComponent? = filterIsInstance<MeetingsComponent>().firstOrNull()

fun List<EventComponent>.findMapComponent(): MapComponent? = filterIsInstance<MapComponent>().firstOrNull()

/**
 * Renamed on the JVM for the same signature clash as findProfileComponentIn.
 */
@JvmName("findMapComponentIn")
fun findMapComponent(components: List<EventComponent>): MapComponent? = components.findMapComponent()

/**
 * False when there is no chat component or it has no settings; true only when the first chat
 * component's settings are enabled.
 */
val List<EventComponent>.isChatsEnabled: Boolean
    get() = chatsComponent(this)?.settings?.enabled ?: false

/**
 * Takes nullable elements, as the raw components list holds nulls for unknown kinds. True when at
 * least one known component is present.
 */
val List<EventComponent?>.hasComponents: Boolean
    get() = any { it != null }

val List<EventComponent?>.hasProfiles: Boolean
    get() = any { it is ProfileComponent }

fun MapComponent.MapSettings?.hasGlobalMap(): Boolean = this?.globalMap ?: false

fun MapComponent.MapSettings?.hasIndoorMap(): Boolean = this?.indoorMap ?: false

/**
 * True only when the first map component has map settings with globalMap true. indoorMap is not
 * checked, so a component with only indoor maps gives false.
 */
fun List<EventComponent?>.hasMapComponent(): Boolean =
    filterIsInstance<MapComponent>().firstOrNull()?.settings?.map.hasGlobalMap()

/**
 * Same lookup as hasMapComponent, but reads indoorMap; a missing component, settings or map gives
 * false.
 */
val List<EventComponent?>.hasIndoorMaps: Boolean
    get() = filterIsInstance<MapComponent>().firstOrNull()?.settings?.map.hasIndoorMap()
