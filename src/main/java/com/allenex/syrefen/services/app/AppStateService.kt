/*
 * Contract for querying, observing and starting app foreground tracking.
 */
package com.allenex.syrefen.services.app

import io.reactivex.Observable

interface AppStateService {
    fun isForeground(): Boolean
    fun isBackground(): Boolean
    fun observeState(): Observable<AppState>
    fun start()
}
