package com.allenex.syrefen.services.app

import io.reactivex.Observable

/**
 * Supplies app strings as an Observable stream of values.
 */
interface AppStringsProvider {
    fun observeStrings(): Observable<AppStrings>
}
