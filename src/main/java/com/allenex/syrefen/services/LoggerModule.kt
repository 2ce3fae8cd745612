/*
 * Registers one shared Logger, built from a tag, a lazily read Android context and a flag, plus a
 * target list holding just it.
 */
package com.allenex.syrefen.services

import com.allenex.syrefen.logging.LogTarget
import com.allenex.syrefen.logging.Logger
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val loggerModule = module {
    single { Logger(Logger.Config(
            "syrefen",
            { androidContext() },
            "release" == "release"
    )) }

    single { listOfNotNull<LogTarget>(null, get<Logger>()) }
}
