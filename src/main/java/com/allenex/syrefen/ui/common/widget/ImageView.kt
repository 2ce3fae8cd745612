package com.allenex.syrefen.ui.common.widget

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.squareup.picasso.Transformation

/**
 * The app's image view; the dynamic theming tints it like the other app widgets. As a Picasso
 * transformation it cuts a loaded bitmap to the view's own shape (its width to height ratio).
 */
open class ImageView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr), Transformation {

    override fun transform(source: Bitmap): Bitmap {
        if (width <= 0 || height <= 0) return source
        val cropWidth = minOf(source.width, source.height * width / height)
        val cropHeight = minOf(source.height, source.width * height / width)
        if (cropWidth == source.width && cropHeight == source.height) return source
        val result = Bitmap.createBitmap(source, (source.width - cropWidth) / 2, (source.height - cropHeight) / 2, cropWidth, cropHeight)
        source.recycle()
        return result
    }

    override fun key(): String = "shape:${width}x$height"
}
