package com.allenex.syrefen.favorites

/**
 * Reminds the user of each favourite session shortly before it starts.
 */
interface FavoritesAlarmsService {
    fun start()
}
