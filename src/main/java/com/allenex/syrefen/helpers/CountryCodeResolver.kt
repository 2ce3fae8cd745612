package com.allenex.syrefen.helpers

import android.content.Context
import androidx.annotation.DrawableRes
import com.allenex.syrefen.registration.R
import java.util.Locale

/**
 * Finds a country's flag: the drawable "flag_<region>" ("flag_ru"), or the default country icon
 * when the app has none for the region.
 */
object CountryCodeResolver {

    @DrawableRes
    fun getFlag(context: Context, region: String?): Int {
        if (region.isNullOrEmpty()) return R.drawable.icon_country_default
        val id = context.resources.getIdentifier(
            "flag_" + region.lowercase(Locale.ROOT), "drawable", context.packageName
        )
        return if (id != 0) id else R.drawable.icon_country_default
    }

    /**
     * A profile field group's icon: "info" has its own drawable, any other name (or none) shows
     * the profile icon.
     */
    @DrawableRes
    fun resolveIcon(icon: String?): Int = when (icon) {
        "info" -> R.drawable.icon_info_32
        else -> R.drawable.icon_profile_24
    }
}
