package com.syrefen.external

import android.content.Context
import android.net.Uri
import com.syrefen.util.openInBrowser

object MapOpener {

    /**
     * Opens a map app on the point with a pin named [title].
     */
    fun open(context: Context, latitude: Double, longitude: Double, title: String?) {
        val label = title?.let { "(${Uri.encode(it)})" }.orEmpty()
        context.openInBrowser(Uri.parse("geo:$latitude,$longitude?q=$latitude,$longitude$label"))
    }
}
