/*
 * Lets a page open the system image picker and receive the result through a script function it
 * names. pickImage stores that name on the UI thread and starts the picker from the host activity.
 * The screen forwards activity results to onActivityResult, which calls the function at most once
 * per pick and then forgets it; dispose drops a pending name.
 */
package com.allenex.syrefen.web.js

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.allenex.syrefen.ui.screen.navigation.NavigationHost
import org.json.JSONObject

/**
 * "ImagePicker": the page asks for an image; the picked image's address (or null when the user
 * cancels) is passed to the page's function named by the call.
 */
class JsImagePicker(private val context: Context, private val webView: WebView) : JsBridge("ImagePicker") {

    companion object {
        private const val REQUEST_PICK_IMAGE = 2001
    }

    /**
     * Name of the page function awaiting a pick; null when none is pending.
     */
    private var callback: String? = null

    @JavascriptInterface
    fun pickImage(callback: String) {
        webView.post {
            this.callback = callback
            val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
            NavigationHost.from(context).activity.startActivityForResult(intent, REQUEST_PICK_IMAGE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_PICK_IMAGE) return

        val callback = callback ?: return
        this.callback = null
        // The image's URI string only when the result is RESULT_OK and carries data; a cancel or
        // missing data gives null.
        val image = data?.data?.takeIf { resultCode == Activity.RESULT_OK }?.toString()
        // quote wraps and escapes the address as a script string literal; otherwise the page
        // receives the bare value null.
        val argument = if (image == null) "null" else JSONObject.quote(image)
        webView.evaluateJavascript("$callback($argument)", null)
    }

    override fun dispose() {
        callback = null
    }
}
