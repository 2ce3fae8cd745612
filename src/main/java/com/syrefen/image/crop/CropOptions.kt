package com.syrefen.image.crop

import android.graphics.Bitmap

/**
 * A crop: the aspect ratio [x]:[y], the output size, the output [format], and whether the crop
 * screen shows a circle over a dimmed square.
 */
class CropOptions {
    var x: Int = 1
    var y: Int = 1
    var targetWidth: Int = 0
    var targetHeight: Int = 0
    var isCircleDimmedLayer: Boolean = false
    var isShowCircleCrop: Boolean = false
    var format: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG
}
