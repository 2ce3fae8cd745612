package com.allenex.syrefen.ui.menu.header

import androidx.annotation.DrawableRes
import com.allenex.syrefen.api.content.entities.EventSettings
import com.minyushov.adapter.AdapterItem

/**
 * The event's logo above the components, with the event's description when it has one.
 */
data class MenuBrandingItem(
        val title: String?,
        val description: String?,
        val imageUrl: String?,
        val link: String?,
        val type: EventSettings.Branding.MenuLogo.Type = EventSettings.Branding.MenuLogo.Type.IMAGE
) : AdapterItem

/**
 * The footer logo, opening [link] when it has one.
 */
data class MenuLogoItem(val imageUrl: String, val link: String?) : AdapterItem

/**
 * The app maker's logo drawn for the event's theme.
 */
data class MenuThemeLogoItem(@DrawableRes val image: Int) : AdapterItem
