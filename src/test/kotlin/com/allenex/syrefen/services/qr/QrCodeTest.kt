/*
 * Round-trips a text with Cyrillic letters through QrCodeServiceImpl into a 300×300 bitmap and
 * reads it back with ZXing's QRCodeReader, so non-ASCII text must survive encoding.
 */
package com.allenex.syrefen.services.qr

import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class QrCodeTest {

    @Test
    fun theCardsTextIsReadBackFromItsQrCode() {
        val bitmap = QrCodeServiceImpl().generate("21:22:Борис Петров", 300, 300).blockingGet()
        // getPixels with stride 300 fills the ARGB array row by row, the layout RGBLuminanceSource
        // reads for width 300.
        val pixels = IntArray(300 * 300).also { bitmap.getPixels(it, 0, 300, 0, 0, 300, 300) }
        val read = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(300, 300, pixels))))
        assertEquals("21:22:Борис Петров", read.text)
    }
}
