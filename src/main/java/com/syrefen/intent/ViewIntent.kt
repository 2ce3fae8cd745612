package com.syrefen.intent

import android.content.Intent
import android.net.Uri

/**
 * An intent that lets another app show [url]: a browser, a viewer for a file, a map…
 */
fun viewIntent(url: String): Intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
