package com.allenex.syrefen.web

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Where a page's links open: in the page itself (DEFAULT) or in the browser (EXTERNAL).
 */
@Parcelize
enum class LinksBehaviour : Parcelable {
    DEFAULT,
    EXTERNAL
}
