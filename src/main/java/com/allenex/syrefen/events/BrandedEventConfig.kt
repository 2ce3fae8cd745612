package com.allenex.syrefen.events

import java.io.File

class BrandedEventConfig(
	val propertiesAssetPath: String,
	val propertiesEventIdKey: String,
	val settingsAssetPathFormat: String,
	val stringsAssetPathFormat: String,
	vararg val databases: DatabaseFile
) {
	/**
	 * Sync deletes both kinds on event change, but only asset files are re-copied.
	 */
	sealed class DatabaseFile(val file: File) {

		class LocalDatabaseFile(path: File) : DatabaseFile(path)

		class AssetDatabaseFile(path: File, val asset: String) : DatabaseFile(path)
	}
}
