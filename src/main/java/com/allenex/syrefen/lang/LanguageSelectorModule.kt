/*
 * Koin module that binds a LanguageSelector factory; the supported language tags are read from the
 * "app.languages.supported" property once, when the single is first created.
 */
package com.allenex.syrefen.lang

import com.allenex.syrefen.lang.ui.LanguageSelector
import org.koin.dsl.module

val languageSelectorModule = module {

    single<LanguageSelector.Factory> {
        val languages = getProperty<Array<String>>("app.languages.supported").toList()
        object : LanguageSelector.Factory {
            override fun create(onRecreate: () -> Unit, onBack: () -> Unit) =
                    LanguageSelector(get(), languages, onRecreate, onBack)
        }
    }
}
