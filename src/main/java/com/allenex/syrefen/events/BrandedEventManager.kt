/*
 * Installs an event's bundled content from assets: install reads the event id from a properties
 * asset, deletes all configured databases when that id differs from the stored one, copies missing
 * prepopulated databases, then records the id and copies per-locale settings and strings files.
 * Errors in each of those three steps are logged, and the next step still runs.
 */
package com.allenex.syrefen.events

import android.content.res.AssetManager
import com.allenex.syrefen.logging.Logger
import com.allenex.syrefen.services.app.CurrentEventStore
import com.allenex.syrefen.services.locale.AppLocales
import java.io.File
import java.util.Locale
import java.util.Properties

class BrandedEventManager(
	private val settings: BrandedEventConfig,
	private val appPreferences: CurrentEventStore,
	private val appLocales: AppLocales,
	private val contentInfo: ContentInfo,
	private val eventSettings: EventSettingsRepository,
	private val eventStrings: EventStringsRepository,
	private val assets: AssetManager
) : EventManager {

	override fun install() {
		val properties = assets
			.open(settings.propertiesAssetPath)
			.use { t -> Properties().apply { load(t) } }

		// A missing key or non-numeric value throws here, outside any try block, so install stops
		// before any file is touched.
		val eventId = properties.getProperty(settings.propertiesEventIdKey).toLong()

		// An unchanged event keeps its existing files, and the copy steps below only fill in what
		// is missing.
		if (appPreferences.getCurrent() != eventId) {
			deleteDatabases()
		}

		copyDatabases()
		copyEventContent(eventId)
	}

	// region Database
	private fun copyDatabases() {
		try {
			// Empty databases are only deleted on an event change and are never copied.
			val assetDatabases = settings.databases.filterIsInstance<BrandedEventConfig.Database.Prepopulated>()

			assetDatabases.forEach { db ->
				if (!db.file.exists()) {
					db.file.parentFile?.mkdirs()
				}

				// Existing files are never overwritten, so a changed database asset reaches the
				// device only after an event change deletes the old file.
				if (!db.file.exists()) {
					copyAsset(assets, db.asset, db.file)
				}
			}
		} catch (t: Throwable) {
			// copying is not performed
			Logger.e("BrandedEventManager", "Unable to copy database", t)
		}
	}

	private fun deleteDatabases() {
		try {
			// If resetting the locale throws, no database file is deleted.
			appLocales.setLocale(null)
			settings.databases.forEach { it.file.delete() }
		} catch (t: Throwable) {
			// deletion is not performed
			Logger.e("BrandedEventManager", "Unable to delete database", t)
		}
	}
	// endregion

	// region Assets
	private fun copyEventContent(eventId: Long) {
		try {
			// The id is stored before copying, so a later failure in this block still records it
			// and the next install will not delete the databases again.
			appPreferences.setCurrent(eventId)

			val locales = contentInfo.getLocales(eventId)
				.blockingGet()
				.map { it.locale }

			locales.forEach { locale ->
				// copying settings

				val settingsFile = eventSettings.getSettingsFile(eventId, locale)

				if (!settingsFile.exists()) {
					// For example, a format of settings_%s.json with locale en gives
					// settings_en.json, whatever the device locale.
					val path = String.format(Locale.US, settings.settingsAssetPathFormat, locale)

					copyAsset(assets, path, settingsFile)
				}

				// copying strings
				val stringsFile = eventStrings.getStringsFile(eventId, locale)

				if (!stringsFile.exists()) {
					val path = String.format(Locale.US, settings.stringsAssetPathFormat, locale)

					copyAsset(assets, path, stringsFile)
				}
			}
		} catch (t: Throwable) {
			// copying is not performed
			Logger.e("BrandedEventManager", "Unable to copy event settings", t)
		}
	}

	/**
	 * Overwrites any existing destination; if its parent directory is missing, opening the output
	 * throws and the caller logs it.
	 */
	private fun copyAsset(
		manager: AssetManager,
		source: String,
		destination: File
	) = manager.open(source).buffered().use { input ->
		destination.outputStream().buffered().use { input.copyTo(it) }
	}
	// endregion
}
