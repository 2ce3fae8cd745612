package com.allenex.syrefen.services.locale

import java.util.Locale

/**
 * One of the app's supported languages, by its tag ("ru-RU"); the API and the content files take
 * the code, the Android resources take the Locale.
 */
data class AppLocale(val code: String) {

    val locale: Locale
        get() = Locale.forLanguageTag(code)

    fun toLocale(): Locale = locale
}

/**
 * The app locale as the coroutine side (the notification tags) reads it: [locale] is the code.
 */
data class LocaleState(val locale: String)
