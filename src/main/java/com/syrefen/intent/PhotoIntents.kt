/*
 * Builds the intents used to get photos: a camera capture written into a given URI, a gallery
 * pick, and a system crop written into a given URI. Camera and gallery can first be checked
 * against the installed apps.
 */
package com.syrefen.intent

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import com.syrefen.image.compress.CompressOptions
import com.syrefen.image.crop.CropOptions

/**
 * True when the package manager resolves some activity for this intent.
 */
private fun Intent.isAvailable(context: Context) = resolveActivity(context.packageManager) != null

/**
 * Takes a photo with the camera app into [output] (a content URI the camera may write).
 */
object CameraIntent {

    private fun intent() = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

    fun isAvailable(context: Context) = intent().isAvailable(context)

    /**
     * The compress format's name, e.g. JPEG, goes into outputFormat; the read and write grant
     * flags let the camera app use the output URI.
     */
    fun get(output: Uri, options: CompressOptions): Intent = intent()
        .putExtra(MediaStore.EXTRA_OUTPUT, output)
        .putExtra("outputFormat", options.format.name)
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
}

/**
 * Picks an image from the gallery.
 */
object GalleryIntent {

    fun isAvailable(context: Context) = get().isAvailable(context)

    fun get(): Intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
}

/**
 * Crops [source] into [output] with the system crop activity.
 */
object CropIntent {

    /**
     * Aspect x:y and target width and height pass through unchanged; circleCrop is "true" only
     * when the circle crop is shown, else null, and return-data is false while the output URI is
     * given.
     */
    fun get(source: Uri, output: Uri, options: CropOptions): Intent = Intent("com.android.camera.action.CROP")
        .setDataAndType(source, "image/*")
        .putExtra("crop", "true")
        .putExtra("aspectX", options.x)
        .putExtra("aspectY", options.y)
        .putExtra("outputX", options.targetWidth)
        .putExtra("outputY", options.targetHeight)
        .putExtra("circleCrop", if (options.isShowCircleCrop) "true" else null)
        .putExtra("scale", true)
        .putExtra("return-data", false)
        .putExtra(MediaStore.EXTRA_OUTPUT, output)
        .putExtra("outputFormat", options.format.name)
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
}
