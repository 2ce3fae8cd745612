package com.syrefen.web

import android.content.Context
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import com.syrefen.net.withHttpScheme

/**
 * Shows a web page over the app in a custom tab (or the browser where there is none).
 */
fun showWebPage(context: Context, url: String) =
    CustomTabsIntent.Builder().build().launchUrl(context, Uri.parse(url).withHttpScheme())
