// Stand-in for the image.bitmap.rounding helper (not published): draws a bitmap into a circle
// (or leaves it square) on a Canvas.
package image.bitmap.rounding

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader

class RoundedBitmapCreatorBuilder private constructor(private val source: Bitmap) {

    private var circular = false

    fun circular(circular: Boolean) = apply { this.circular = circular }

    fun build(): Bitmap {
        if (!circular) return source.copy(Bitmap.Config.ARGB_8888, false)

        val size = minOf(source.width, source.height)
        val result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP).apply {
                setLocalMatrix(android.graphics.Matrix().apply {
                    setTranslate(-(source.width - size) / 2f, -(source.height - size) / 2f)
                })
            }
        }
        Canvas(result).drawCircle(size / 2f, size / 2f, size / 2f, paint)
        return result
    }

    companion object {
        @JvmStatic
        fun from(bitmap: Bitmap) = RoundedBitmapCreatorBuilder(bitmap)
    }
}
