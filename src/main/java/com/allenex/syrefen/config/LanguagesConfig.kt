package com.allenex.syrefen.config

object LanguagesConfig {

    /**
     * The language tags the app ships strings for; the first is the default.
     */
    val SUPPORTED = arrayOf("ru-RU", "en-US")
}
