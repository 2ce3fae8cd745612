package com.syrefen.extensions

import android.content.Context
import com.syrefen.links.openLink

/**
 * Opens [url] from a link in text.
 */
fun Context.openUrl(url: String) = openLink(this, url)
