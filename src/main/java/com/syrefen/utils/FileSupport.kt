package com.syrefen.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import java.io.File

/**
 * Whether the device can show a downloaded file.
 */
object FileSupport {

    /**
     * True when some app on the device views files of [mimeType]; [authority] is the app's id, under
     * which its files are shared.
     */
    fun isSupported(context: Context, file: File, authority: String, mimeType: String): Boolean {
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(Uri.parse("content://$authority/${Uri.encode(file.name)}"), mimeType)
        return intent.resolveActivity(context.packageManager) != null
    }
}
