/*
 * Log calls go through the companion, which passes each line to the targets registered so far in
 * turn; with none registered, a line is dropped. A Logger instance is one such target: it filters
 * by the release flag, prefixes the tag and prints to logcat. It can also zip this process's
 * logcat output into a file.
 */
package com.allenex.syrefen.logging

import android.content.Context
import android.os.Process
import android.util.Log
import java.io.File
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import java.util.concurrent.CopyOnWriteArrayList

/** A destination of the app's log lines. */
interface LogTarget {
    fun write(priority: Int, tag: String, message: String, throwable: Throwable?)
}

/**
 * The app's logger: an instance writes to logcat under [Config.name]; the companion hands each
 * line to every target added with [addTarget] (the Koin `List<LogTarget>`).
 */
class Logger(private val config: Config) : LogTarget {

    class Config(val name: String, val context: () -> Context, val release: Boolean)

    override fun write(priority: Int, tag: String, message: String, throwable: Throwable?) {
        /**
         * Log priorities rise from VERBOSE (2) to ASSERT (7), so a release build drops VERBOSE and
         * DEBUG lines and keeps INFO and above.
         */
        if (config.release && priority < Log.INFO) return
        val text = if (throwable == null) message else message + '\n' + Log.getStackTraceString(throwable)
        /**
         * The tag becomes "<name>/<tag>", so name "App" and tag "Sync" give "App/Sync".
         */
        Log.println(priority, "${config.name}/$tag", text)
    }

    /**
     * Writes this process's log buffer (logcat) into [file] as a zip archive for a feedback
     * report; when logcat can't be read, no file is left behind.
     */
    fun collectLogs(file: File) {
        try {
            // -d dumps the buffer and exits, -v time adds timestamps, and --pid keeps only this
            // process's lines; stderr is merged, so logcat's own errors end up in the archive.
            val process = ProcessBuilder("logcat", "-d", "-v", "time", "--pid=${Process.myPid()}")
                .redirectErrorStream(true)
                .start()
            try {
                ZipOutputStream(file.outputStream()).use { zip ->
                    zip.putNextEntry(ZipEntry("logcat.txt"))
                    process.inputStream.use { it.copyTo(zip) }
                    zip.closeEntry()
                }
            } finally {
                // Runs even when copying fails, so the logcat process is always stopped.
                process.destroy()
            }
        } catch (e: IOException) {
            // Only IOException is caught here; the error goes through the companion to the
            // registered targets.
            file.delete()
            Companion.error("Logger", "Unable to collect logs", e)
        }
    }

    companion object {
        /**
         * Copy-on-write, so write iterates over a snapshot and targets can be added from another
         * thread at the same time.
         */
        private val targets = CopyOnWriteArrayList<LogTarget>()

        fun addTarget(target: LogTarget) {
            if (!targets.contains(target)) targets.add(target)
        }

        fun initialize() = info("Logger", "Logging to ${targets.size} target(s)")

        private fun write(priority: Int, tag: String, message: String, throwable: Throwable?) =
            targets.forEach { it.write(priority, tag, message, throwable) }

        /**
         * Formatting only when arguments are given keeps a message like "100%" intact when there
         * are none.
         */
        private fun format(message: String, args: Array<out Any?>) =
            if (args.isEmpty()) message else String.format(message, *args)

        fun log(tag: String, message: String, throwable: Throwable? = null) = write(Log.DEBUG, tag, message, throwable)
        fun logFormat(tag: String, message: String, vararg args: Any?) = write(Log.DEBUG, tag, format(message, args), null)
        fun d(tag: String, message: String, vararg args: Any?) = write(Log.DEBUG, tag, format(message, args), null)
        fun debug(tag: String, message: String) = write(Log.DEBUG, tag, message, null)
        fun i(tag: String, message: String) = write(Log.INFO, tag, message, null)
        fun info(tag: String, message: String) = write(Log.INFO, tag, message, null)
        fun w(tag: String, message: String) = write(Log.WARN, tag, message, null)
        fun warn(tag: String, message: String, throwable: Throwable? = null) = write(Log.WARN, tag, message, throwable)
        fun e(tag: String, message: String, throwable: Throwable? = null) = write(Log.ERROR, tag, message, throwable)
        fun error(tag: String, message: String, throwable: Throwable? = null) = write(Log.ERROR, tag, message, throwable)
        /**
         * Uses an empty message when the throwable has none.
         */
        fun error(tag: String, throwable: Throwable) = write(Log.ERROR, tag, throwable.message ?: "", throwable)
        fun exception(tag: String, message: String, throwable: Throwable) = write(Log.ERROR, tag, message, throwable)
    }
}
