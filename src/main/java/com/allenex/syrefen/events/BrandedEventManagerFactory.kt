/*
 * Creates a manager for each config passed in, handing every manager the same injected store,
 * locales, content info, repositories and asset manager.
 */
package com.allenex.syrefen.events

import android.content.res.AssetManager
import com.allenex.syrefen.services.app.CurrentEventStore
import com.allenex.syrefen.services.locale.AppLocales

class BrandedEventManagerFactory(
	private val appPreferences: CurrentEventStore,
	private val appLocales: AppLocales,
	private val contentInfo: ContentInfo,
	private val eventSettings: EventSettingsRepository,
	private val eventStrings: EventStringsRepository,
	private val assets: AssetManager
) : EventManagerFactory {

	/**
	 * Each call returns a new manager, and none is cached or reused.
	 */
	override fun create(settings: BrandedEventConfig)
		= BrandedEventManager(
		settings = settings,
		appPreferences = appPreferences,
		appLocales = appLocales,
		contentInfo = contentInfo,
		eventSettings = eventSettings,
		eventStrings = eventStrings,
		assets = assets
	)
}
