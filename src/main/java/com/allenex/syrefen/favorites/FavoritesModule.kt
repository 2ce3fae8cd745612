package com.allenex.syrefen.favorites

import com.allenex.syrefen.favorites.data.FavoritesData
import org.koin.dsl.module

/**
 * The favourites store; the interactor and the reminders are bound in the application module.
 */
val favoritesModule = module {

    single { FavoritesData(get(), get()) }
}
