package com.allenex.syrefen.profile.ui.card

import android.graphics.Bitmap
import io.reactivex.Observable
import io.reactivex.Single

interface ProfileCardSource {
    fun loadProfileCard(): Observable<ProfileCard.Data>

    fun getQrCodeBitmap(): Observable<Bitmap>

    fun getPolicyTitle(): Single<String>

    fun getPolicyText(): Single<String>

    /**
     * Emits when the user is signed out of the event.
     */
    fun observeAuthChanges(): Observable<Unit>
}
