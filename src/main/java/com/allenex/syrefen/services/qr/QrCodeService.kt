package com.allenex.syrefen.services.qr

import android.graphics.Bitmap
import io.reactivex.Single

/**
 * Draws QR codes (the profile card shows the profile's as a bitmap).
 */
interface QrCodeService {

    /** A [width] x [height] bitmap of [text]'s QR code, black on white. */
    fun generate(text: String, width: Int, height: Int): Single<Bitmap>
}
