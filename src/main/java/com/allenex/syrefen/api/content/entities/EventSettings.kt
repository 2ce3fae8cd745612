/*
 * Gson model of an event's settings file. The raw component list can hold nulls, because the
 * component adapter returns null for a type it does not recognize, and only the components
 * property filters them out. The extension helpers at the end read the theme, color and
 * backgrounds, falling back to LIGHT where a non-null theme is needed.
 */
package com.allenex.syrefen.api.content.entities

import com.allenex.syrefen.api.common.entities.ColorAdapter
import com.allenex.syrefen.api.common.entities.Theme
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/**
 * An event's EventSettings.json: its look (branding), its service settings and its components.
 */
data class EventSettings(
    val branding: Branding? = null,
    val settings: Settings? = null,
    @SerializedName("components")
    private val _components: List<EventComponent?>? = null,
    val questionsLabel: String? = null,
    val polls: Polls = Polls()
) {

    /** The polls' labels; rateSession names the session polls tab. */
    data class Polls(val labels: Labels = Labels()) {
        data class Labels(val rateSession: String? = null)
    }

    /**
     * Components of a kind this app does not know are left out.
     */
    val components: List<EventComponent>
        get() = _components.orEmpty().filterNotNull()

    /**
     * The maps of the event's map component, if it has one.
     */
    val map: MapComponent.MapSettings?
        get() = components.findMapComponent()?.settings?.map

    /**
     * color and accentColor are read by ColorAdapter from either text or a number. A missing value
     * stays 0, which as ARGB is fully transparent black.
     */
    data class Branding(
        val title: String? = null,
        @JsonAdapter(ColorAdapter::class)
        val color: Int = 0,
        @JsonAdapter(ColorAdapter::class)
        val accentColor: Int = 0,
        val theme: Theme? = null,
        val menuBackground: String? = null,
        val androidBackground: Background? = null,
        val menuLogo: MenuLogo? = null,
        val menuLogoDescription: String? = null,
        val headerLogo: MenuLogo? = null,
        val menuFooterLogo: MenuLogo? = null,
        val syrefenMenuLogo: SyrefenMenuLogo? = null
    ) {

        fun name(): String? = title

        data class MenuLogo(
            val title: String? = null,
            val imageUrl: String? = null,
            val link: String? = null,
            val type: Type = Type.IMAGE
        ) {
            /**
             * Only an alias for imageUrl. It has no backing field, so Gson neither reads nor
             * writes it.
             */
            val url: String?
                get() = imageUrl

            enum class Type { IMAGE, ICON }
        }

        data class SyrefenMenuLogo(val enabled: Boolean = false)

        /**
         * Menu background image per screen density.
         */
        data class Background(
            val mdpi: String? = null,
            val hdpi: String? = null,
            val xhdpi: String? = null,
            val xxhdpi: String? = null,
            val xxxhdpi: String? = null
        )
    }

    data class Settings(
        val token: String? = null,
        val test: Boolean? = null,
        val questions: Feature? = null,
        val polls: Feature? = null
    ) {
        /**
         * A missing test flag counts as not a test event.
         */
        fun isTest(): Boolean = test ?: false

        data class Feature(val enabled: Boolean = false)
    }
}

/**
 * Falls back to LIGHT when there is no branding or no theme, unlike getEventTheme, which returns
 * null in those cases.
 */
val EventSettings.theme: Theme
    get() = branding?.theme ?: Theme.LIGHT

/**
 * Renamed on the JVM because the getter of the theme extension property already compiles to
 * getTheme with the same parameter.
 */
@JvmName("themeOf")
fun getTheme(settings: EventSettings): Theme = settings.theme

fun EventSettings?.getEventTheme(): Theme? = this?.branding?.theme

/**
 * Null only when there are no settings or no branding. A branding without a color gives 0 from its
 * default.
 */
fun EventSettings?.getEventColor(): Int? = this?.branding?.color

fun EventSettings.androidBackground(): EventSettings.Branding.Background? = branding?.androidBackground

fun EventSettings.defaultBackground(): String? = branding?.menuBackground
