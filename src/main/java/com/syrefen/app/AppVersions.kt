package com.syrefen.app

import android.content.Context
import android.content.pm.PackageManager
import java.util.UUID

object AppVersions {

    private const val PREFERENCES = "syrefen.installation"
    private const val KEY_INSTALLATION_ID = "installationId"

    /**
     * The installed version as "name (code)", e.g. "1.0 (1)".
     */
    @Suppress("DEPRECATION")
    fun getVersion(context: Context): String =
        try {
            context.packageManager.getPackageInfo(context.packageName, 0)
                .let { "${it.versionName} (${it.versionCode})" }
        } catch (e: PackageManager.NameNotFoundException) {
            "unknown"
        }

    /**
     * A random id made on first use and kept until the app's data is cleared.
     */
    @Synchronized
    fun getInstallationId(context: Context): String {
        val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        return preferences.getString(KEY_INSTALLATION_ID, null)
            ?: UUID.randomUUID().toString().also {
                preferences.edit().putString(KEY_INSTALLATION_ID, it).apply()
            }
    }
}
