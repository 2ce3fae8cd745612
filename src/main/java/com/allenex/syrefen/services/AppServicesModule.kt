/*
 * Declares two Koin modules of app-wide singletons. appServicesModule provides app state, locale
 * and time services, and appServicesDataModule provides the preferences, current-event and asset
 * strings stores. The locale manager and strings provider read Koin properties, so those
 * properties must be loaded before either singleton is first resolved. The strings provider
 * resolves AppLocales, which is bound in appServicesModule, so the two modules work only when
 * loaded together.
 */
package com.allenex.syrefen.services

import com.allenex.syrefen.services.app.AndroidAppStateService
import com.allenex.syrefen.services.app.AppPreferences
import com.allenex.syrefen.services.app.AppStateService
import com.allenex.syrefen.services.app.AppStringsProvider
import com.allenex.syrefen.services.app.AssetAppStringsProvider
import com.allenex.syrefen.services.app.CurrentEventRepository
import com.allenex.syrefen.services.app.CurrentEventStore
import com.allenex.syrefen.services.app.SharedPreferencesStore
import com.allenex.syrefen.services.locale.AppLocaleManager
import com.allenex.syrefen.services.locale.AppLocales
import com.allenex.syrefen.services.locale.DefaultAppLocaleManager
import com.allenex.syrefen.services.time.DefaultTimeService
import com.allenex.syrefen.services.time.TimeService
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * The app-wide services AppComponent starts: app state, locale, server time.
 */
val appServicesModule = module {

    single<AppStateService> { AndroidAppStateService() }

    // The bind clause makes this one instance answer requests for AppLocales as well as for
    // AppLocaleManager.
    single<AppLocaleManager> {
        // The supported languages arrive as a string array property and are turned into a list.
        DefaultAppLocaleManager(
            get(),
            getProperty<Array<String>>("app.languages.supported").toList(),
            getProperty("app.languages.default"),
            getProperty("app.languages.manual")
        )
    } bind AppLocales::class

    single<TimeService> { DefaultTimeService(get()) }
}

/**
 * The app-wide stores: preferences, the current event, the app's own strings.
 */
val appServicesDataModule = module {

    // The name given here selects the SharedPreferences file; changing it would leave values saved
    // under the old name unread.
    single<AppPreferences> { SharedPreferencesStore(androidContext(), "syrefen.preferences") }

    single<CurrentEventStore> { CurrentEventRepository(get()) }

    single<AppStringsProvider> {
        // The get() here resolves AppLocales, and the default-language property also serves as the
        // strings fallback.
        AssetAppStringsProvider(
            androidContext().assets,
            get(),
            getProperty("app.strings.filename-format"),
            getProperty("app.languages.default")
        )
    }
}
