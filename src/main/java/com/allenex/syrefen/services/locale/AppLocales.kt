package com.allenex.syrefen.services.locale

import io.reactivex.Observable
import kotlinx.coroutines.flow.Flow

/**
 * The language the app shows and asks the servers for.
 */
interface AppLocales {

    /** The current locale, then each change. */
    fun locale(): Observable<AppLocale>

    fun current(): AppLocale

    /** The same as [locale], as a Flow of states. */
    fun observeLocale(): Flow<LocaleState>

    /** Stores the user's choice; null forgets it, so the locale follows the device again. */
    fun setLocale(code: String?)
}

/**
 * [AppLocales] with the user's choice, which the language selector asks for.
 */
interface AppLocaleManager : AppLocales {

    /** The locale the user picked, or null while the app still has to ask. */
    fun selectedLocale(): String?
}
