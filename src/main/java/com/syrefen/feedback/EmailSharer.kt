package com.syrefen.feedback

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

object EmailSharer {

    /**
     * Opens the chooser for an e-mail to [address] with [subject], [message] and the [files] attached.
     * The files are shared through the FileProvider registered under [authority].
     */
    fun share(context: Context, address: String, subject: String, message: String, authority: String, vararg files: File) {
        val uris = files.mapTo(ArrayList<Uri>()) { FileProvider.getUriForFile(context, authority, it) }
        val intent = Intent(Intent.ACTION_SEND_MULTIPLE)
            .setType("message/rfc822")
            .putExtra(Intent.EXTRA_EMAIL, arrayOf(address))
            .putExtra(Intent.EXTRA_SUBJECT, subject)
            .putExtra(Intent.EXTRA_TEXT, message)
            .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        val chooser = Intent.createChooser(intent, subject)
        if (context !is Activity) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(chooser)
    }
}
