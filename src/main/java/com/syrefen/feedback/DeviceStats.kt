package com.syrefen.feedback

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.StatFs
import java.io.File

/**
 * Figures about the device for a feedback report. RAM is in bytes, disk in whole gigabytes of the
 * data partition.
 */
object DeviceStats {

    private const val GB = 1024L * 1024L * 1024L

    private val suPaths = listOf(
        "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su", "/data/local/xbin/su",
        "/data/local/bin/su", "/system/app/Superuser.apk"
    )

    private val rootPackages = listOf("eu.chainfire.supersu", "com.topjohnwu.magisk", "com.koushikdutta.superuser")

    /**
     * MemTotal from /proc/meminfo, or 0 when it can't be read.
     */
    fun getTotalRam(): Long =
        try {
            File("/proc/meminfo").useLines { lines ->
                lines.firstOrNull { it.startsWith("MemTotal:") }
                    ?.split(Regex("\\s+"))?.getOrNull(1)?.toLong()?.times(1024L) ?: 0L
            }
        } catch (e: Exception) {
            0L
        }

    fun getFreeRam(context: Context): Long {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return 0L
        return ActivityManager.MemoryInfo().also { manager.getMemoryInfo(it) }.availMem
    }

    fun getTotalDisk(): Long = StatFs(Environment.getDataDirectory().path).totalBytes / GB

    fun getFreeDisk(): Long = StatFs(Environment.getDataDirectory().path).availableBytes / GB

    /**
     * A build signed with test keys, an su binary or an installed root manager counts as rooted.
     */
    fun isRooted(context: Context): Boolean =
        Build.TAGS?.contains("test-keys") == true ||
            suPaths.any { File(it).exists() } ||
            rootPackages.any { isInstalled(context, it) }

    @Suppress("DEPRECATION")
    private fun isInstalled(context: Context, packageName: String) =
        try {
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: Exception) {
            false
        }
}
