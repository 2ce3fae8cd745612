package com.allenex.syrefen.country.ui

import android.os.Parcelable
import androidx.annotation.StringRes

/**
 * What the country selector is opened for; [label] is the screen's title.
 */
interface CountrySelectorMode : Parcelable {

    @get:StringRes
    val label: Int
}
