package com.allenex.syrefen.services.app

import android.content.res.AssetManager
import com.allenex.syrefen.logging.Logger
import com.allenex.syrefen.services.locale.AppLocales
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.util.Locale

/**
 * Reads the app's own strings from the assets file of the current locale ([fileFormat] takes the
 * locale code), falling back to the default locale's file, then to empty strings.
 */
class AssetAppStringsProvider(
    private val assets: AssetManager,
    private val locales: AppLocales,
    private val fileFormat: String,
    private val defaultLocale: String
) : AppStringsProvider {

    override fun observeStrings(): Observable<AppStrings> =
        locales.locale()
            .observeOn(Schedulers.io())
            .map { load(it.code) ?: load(defaultLocale) ?: AppStrings() }

    private fun load(locale: String): AppStrings? {
        val path = String.format(Locale.US, fileFormat, locale)
        return try {
            assets.open(path).reader().use { Gson().fromJson(it, AppStrings::class.java) }
        } catch (t: Throwable) {
            Logger.warn("AppStrings", "Unable to read $path: ${t.message}")
            null
        }
    }
}
