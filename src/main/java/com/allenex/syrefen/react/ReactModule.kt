/*
 * Registers one shared DefaultReactViewFactory as the Koin ReactViewFactory.
 */
package com.allenex.syrefen.react

import org.koin.dsl.module

/**
 * React module
 */
val reactModule = module {

    single<ReactViewFactory> { DefaultReactViewFactory() }
}
