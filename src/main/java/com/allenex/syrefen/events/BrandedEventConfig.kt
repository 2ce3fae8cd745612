package com.allenex.syrefen.events

import java.io.File

class BrandedEventConfig(
	val propertiesAssetPath: String,
	val propertiesEventIdKey: String,
	val settingsAssetPathFormat: String,
	val stringsAssetPathFormat: String,
	vararg val databases: Database
) {
	/**
	 * Sync deletes both kinds on event change, but only prepopulated files are re-copied.
	 */
	sealed class Database(val file: File) {

		class Empty(path: File) : Database(path)

		class Prepopulated(path: File, val asset: String) : Database(path)
	}
}
