package com.allenex.syrefen.profile.ui.hide

import io.reactivex.Completable

internal interface HideProfileInteractor {
    /**
     * Withdraws the profile from the event and signs the user out.
     */
    fun hide(): Completable

    fun trackRefusal()
}
