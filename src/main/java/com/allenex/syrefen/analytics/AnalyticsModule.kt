/*
 * Koin module giving one shared Analytics, built on the single backend.
 */
package com.allenex.syrefen.analytics

import org.koin.dsl.module

val analyticsModule = module {
    single { AnalyticsBackend() }
    single { Analytics(get()) }
}
