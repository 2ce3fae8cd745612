package com.syrefen.image.compress

import android.graphics.Bitmap

/**
 * How a photo is written before upload: [quality] 0..100 and [format].
 */
class CompressOptions {
    var quality: Int = 90
    var format: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG
}
