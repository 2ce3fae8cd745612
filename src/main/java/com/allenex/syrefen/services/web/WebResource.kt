package com.allenex.syrefen.services.web

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * A web page a screen shows: its address and, when known, its title.
 */
@Parcelize
data class WebResource(val url: String, val title: String? = null) : Parcelable
