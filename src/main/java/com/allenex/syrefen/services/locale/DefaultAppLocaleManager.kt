package com.allenex.syrefen.services.locale

import com.allenex.syrefen.logging.Logger
import com.allenex.syrefen.services.app.AppPreferences
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.reactive.asFlow
import io.reactivex.BackpressureStrategy
import java.util.Locale

/**
 * Picks the locale from the user's stored choice, else the device language when the app supports
 * it, else [defaultLocale]. When [manual] is false the user is never asked: the device decides.
 */
class DefaultAppLocaleManager(
    private val preferences: AppPreferences,
    private val supported: List<String>,
    private val defaultLocale: String,
    private val manual: Boolean
) : AppLocaleManager {

    private val relay = BehaviorRelay.createDefault(resolve())

    override fun locale(): Observable<AppLocale> = relay.distinctUntilChanged()

    override fun current(): AppLocale = relay.value ?: resolve()

    override fun observeLocale(): Flow<LocaleState> =
        locale().map { LocaleState(it.code) }
            .toFlowable(BackpressureStrategy.LATEST)
            .asFlow()

    override fun selectedLocale(): String? =
        if (manual) preferences.getString(KEY_LOCALE, null) else current().code

    override fun setLocale(code: String?) {
        if (code == null) {
            preferences.remove(KEY_LOCALE)
        } else {
            preferences.putString(KEY_LOCALE, code)
        }

        val locale = resolve()
        Logger.info("AppLocales", "Application locale is ${locale.code}")
        relay.accept(locale)
    }

    private fun resolve(): AppLocale {
        val selected = preferences.getString(KEY_LOCALE, null)?.takeIf { it in supported }
        return AppLocale(selected ?: deviceLocale() ?: defaultLocale)
    }

    // The device's exact tag first, then any supported tag of the same language.
    private fun deviceLocale(): String? {
        val device = Locale.getDefault()
        return supported.firstOrNull { it.equals(device.toLanguageTag(), ignoreCase = true) }
            ?: supported.firstOrNull { Locale.forLanguageTag(it).language == device.language }
    }

    companion object {
        private const val KEY_LOCALE = "app.locale"
    }
}
