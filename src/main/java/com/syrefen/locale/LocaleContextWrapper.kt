package com.syrefen.locale

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import java.util.Locale

/**
 * A context whose resources speak [locale] whatever the device's language is.
 */
fun Context.updateToAppLocale(locale: Locale): Context {
    val configuration = Configuration(resources.configuration)
    configuration.setLocale(locale)
    return createConfigurationContext(configuration)
}

object LocaleContextWrapper {

    fun wrap(context: Context, locale: Locale): ContextWrapper = ContextWrapper(context.updateToAppLocale(locale))
}
