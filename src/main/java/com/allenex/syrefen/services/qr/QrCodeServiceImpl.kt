/*
 * Encodes the text into a ZXing QR bit matrix of the requested size and copies it into a
 * black-on-white ARGB bitmap, all inside a Single that runs on the computation scheduler.
 */
package com.allenex.syrefen.services.qr

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

/**
 * Encodes the text with ZXing (UTF-8, so names in any script fit) off the main thread.
 */
class QrCodeServiceImpl : QrCodeService {

    override fun generate(text: String, width: Int, height: Int): Single<Bitmap> = Single.fromCallable {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height,
            mapOf(EncodeHintType.CHARACTER_SET to "UTF-8"))
        // Pixels are laid out row by row: index i is column i % width and row i / width, so with
        // width 200, pixel 405 is column 5 of row 2.
        val pixels = IntArray(width * height) { i -> if (matrix.get(i % width, i / width)) Color.BLACK else Color.WHITE }
        Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
    }.subscribeOn(Schedulers.computation())
}
