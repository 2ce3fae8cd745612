package com.allenex.syrefen.ui.menu.items

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * An entry of the application rather than of the event. [title] comes from the event's strings;
 * without it [defaultTitle] is shown.
 */
data class MenuApplicationItem(
        val type: Type,
        val title: String?,
        @StringRes val defaultTitle: Int,
        @DrawableRes val icon: Int
) : MenuItem() {

    enum class Type { PROFILE, EXIT }
}
