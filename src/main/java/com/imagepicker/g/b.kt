@file:JvmName("b")

package com.imagepicker.g

import android.content.Context
import android.net.Uri
import android.os.Environment
import com.facebook.react.bridge.ReadableMap
import java.io.File
import java.io.FileNotFoundException
import java.util.UUID

/**
 * Creates a new, empty JPEG file in the app's external pictures directory,
 * optionally below the path given in the storage options.
 */
fun Context.createNewFile(options: ReadableMap): File? {
  // A random UUID keeps names unique, for example image-<uuid>.jpg.
  val imageFileName = "image-" + UUID.randomUUID() + ".jpg"

  // Any failure reading storageOptions, such as a missing key or wrong type, falls back to the
  // default directory.
  @Suppress("TooGenericExceptionCaught")
  val customPath = try {
    val storageOptions = options.getMap("storageOptions")
    storageOptions?.getString("path")
  } catch (e: Throwable) {
    null
  }

  // customPath is taken relative to the app's external pictures directory.
  val storageDir = if (customPath != null) File(
    getExternalFilesDir(Environment.DIRECTORY_PICTURES),
    customPath
  ) else getExternalFilesDir(Environment.DIRECTORY_PICTURES)

  @Suppress("TooGenericExceptionCaught")
  try {
    if (storageDir != null) {
      // The mkdirs result is ignored; if the directory is still missing, createNewFile throws and
      // null is returned.
      storageDir.mkdirs()
    }
    val image = File(storageDir, imageFileName)
    image.createNewFile()
    return image
  } catch (e: Throwable) {
    // a file that cannot be created is reported as null
  }
  return null
}

/**
 * Copies the content this Uri points to into the given file.
 */
fun Uri.copyTo(context: Context, outputFile: File) {
  // Only content and file URIs are supported; any other scheme throws.
  when (scheme) {
    "content" -> {
      // A null stream from the resolver is reported as FileNotFoundException.
      context.contentResolver.openInputStream(this)?.use { inputStream ->
        outputFile.outputStream().buffered().use { outputStream ->
          inputStream.copyTo(outputStream)
        }
      } ?: throw FileNotFoundException()
    }
    "file" -> {
      val uriPath = requireNotNull(path) { "uri path cannot be null" }
      // Overwrite is on, so an existing output file, such as one from createNewFile, is replaced.
      File(uriPath).copyTo(outputFile, true)
    }
    else -> {
      throw Exception("Image not supported")
    }
  }
}
