package com.syrefen.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Hands [uri] to the app that views it, usually the browser.
 */
fun Context.openInBrowser(uri: Uri) {
    val intent = Intent(Intent.ACTION_VIEW, uri)
    if (this !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    startActivity(intent)
}
