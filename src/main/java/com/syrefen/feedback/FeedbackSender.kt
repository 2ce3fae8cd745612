package com.syrefen.feedback

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.syrefen.app.AppVersions
import com.syrefen.net.isConnected
import com.syrefen.view.screenSize
import com.google.gson.stream.JsonWriter
import com.allenex.syrefen.logging.Logger
import java.io.File
import java.text.DateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

/**
 * Builds the logs archive and the device-info JSON file in a shared "feedback" folder of the
 * external cache, then hands both to EmailSharer together with the message text.
 */
class FeedbackSender(
    private val logger: Logger,
    private val properties: Map<String, String>
) {

    suspend fun send(context: Context, feedback: FeedbackMessage) =
        withContext(Dispatchers.Default) {
            // Both files are prepared in parallel on the Default dispatcher; each call resolves
            // and creates the same feedback directory on its own.
            val logs = async { getLogsFile(context) }
            val info = async { getInfoFile(context) }

            // The logs archive is attached only if the logger actually wrote it, so a missing
            // logs.zip drops out and the info file is always attached.
            val attachments = arrayOf(
                logs.await().takeIf { it.exists() },
                info.await()
            ).filterNotNull().toTypedArray()

            // The share call is switched to the main thread and made only after both files are
            // finished.
            withContext(Dispatchers.Main) {
                EmailSharer.share(
                    context,
                    feedback.address,
                    feedback.subject,
                    feedback.message,
                    "${context.packageName}.feedback",
                    *attachments
                )
            }
        }

    /**
     * Throws when the external cache directory is null, which fails the whole send; the result of
     * mkdirs is ignored, so an existing folder is fine.
     */
    private fun getFeedbackDir(context: Context) =
        File(
            context.externalCacheDir
                ?: throw IllegalStateException("External storage is not available"),
            "feedback"
        ).also {
            it.mkdirs()
        }

    /**
     * The logger is given the target file to fill, and any earlier logs.zip at that path is
     * reused.
     */
    private fun getLogsFile(context: Context) =
        File(getFeedbackDir(context), "logs.zip").also(logger::collectLogs)

    private fun getInfoFile(context: Context) =
        File(getFeedbackDir(context), "info.txt").also { file ->
            JsonWriter(file.bufferedWriter()).use { json ->
                json.beginObject()

                json.name("date").value(
                    DateFormat.getDateTimeInstance(
                        DateFormat.LONG,
                        DateFormat.LONG,
                        Locale.getDefault()
                    ).format(Date())
                )
                json.name("packageName").value(context.packageName)
                json.name("appVersion").value(AppVersions.getVersion(context))
                json.name("androidVersion").value(Build.VERSION.RELEASE)
                json.name("androidBuildId").value(Build.DISPLAY)
                // Values are divided twice by 1024 with integer division, so 3221225472 becomes
                // "3072 MB" and remainders are dropped.
                json.name("ramTotal").value("${DeviceStats.getTotalRam() / 1024 / 1024} MB")
                json.name("ramFree").value("${DeviceStats.getFreeRam(context) / 1024 / 1024} MB")
                // Disk figures get a "GB" suffix with no conversion here.
                json.name("diskTotal").value("${DeviceStats.getTotalDisk()} GB")
                json.name("diskFree").value("${DeviceStats.getFreeDisk()} GB")
                json.name("deviceModel").value("${Build.MANUFACTURER} ${Build.MODEL}")
                json.name("hardware").value(Build.HARDWARE)
                json.name("isRooted").value(DeviceStats.isRooted(context).toString())
                json.name("hasNetwork").value(
                    isConnected(
                        ContextCompat.getSystemService(context, ConnectivityManager::class.java)
                    ).toString()
                )
                val screenSize = context.screenSize
                json.name("screenSize").value("${screenSize.x} x ${screenSize.y}")
                json.name("locale").value(Locale.getDefault().toString())

                // Extra properties follow the built-in fields in map order; a key that matches a
                // built-in name adds a second entry with that name.
                for ((key, value) in properties) {
                    json.name(key).value(value)
                }

                json.endObject()
            }
        }

}
