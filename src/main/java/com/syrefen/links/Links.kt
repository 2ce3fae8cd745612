package com.syrefen.links

import android.content.Context
import android.net.Uri
import com.syrefen.net.withHttpScheme
import com.syrefen.util.openInBrowser

/**
 * Opens a link given as text; a link without a scheme ("example.com") is taken as http.
 */
fun openLink(context: Context, url: String) = context.openInBrowser(Uri.parse(url).withHttpScheme())
