/*
 * Registers one shared DefaultWebViewFactory as the app's WebViewFactory in Koin.
 */
package com.allenex.syrefen.web

import org.koin.dsl.module

/**
 * Web pages.
 */
val webModule = module {

    single<WebViewFactory> { DefaultWebViewFactory() }
}
