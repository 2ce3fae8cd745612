package com.allenex.syrefen.config

import com.allenex.syrefen.Color
import com.allenex.syrefen.api.common.entities.Theme
import ru.community.kvalter2017.BuildConfig
import ru.community.kvalter2017.R

/**
 * What this build of the app is: the multi-event app, where the user picks an event from the
 * server's list, or a BRANDED one, which installs its embedded event (the build's `app.type`,
 * MULTI unless set), its colors and its name.
 */
object AppConfig {

    val TYPE = ApplicationType.valueOf(BuildConfig.APPLICATION_TYPE)

    /**
     * Whether the schedule may show advertisement items.
     */
    const val ADVERTISEMENT = false

    /**
     * The app's own accent color and menu theme, used where no event gives them.
     */
    val appColor = Color(0xFF1E88E5.toInt())

    val appTheme = Theme.LIGHT

    val brand = Brand(R.string.app_name)

    class Brand(private val title: Int) {
        fun titleRes(): Int = title
    }
}
