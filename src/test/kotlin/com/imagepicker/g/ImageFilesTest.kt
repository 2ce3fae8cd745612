/*
 * Checks the image-picker file helpers in a Robolectric application. createNewFile makes an
 * "image-" file under a folder named by the options' nested "path". copyTo fills that file from a
 * file Uri and refuses any other scheme.
 */
package com.imagepicker.g

import android.net.Uri
import com.facebook.react.bridge.ReadableMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ImageFilesTest {
  private val context = RuntimeEnvironment.getApplication()

  /**
   * getMap returns, for any name, an inner map that holds only "path". With a null path, getMap
   * returns null, and createNewFile still returns a file in that case.
   */
  private fun options(path: String?) = object : ReadableMap {
    override fun getMap(name: String) = if (path == null) null else object : ReadableMap {
      override fun getMap(name: String): ReadableMap? = null
      override fun getString(name: String) = if (name == "path") path else null
      override fun toHashMap() = hashMapOf<String, Any>("path" to path)
    }
    override fun getString(name: String): String? = null
    override fun toHashMap() = HashMap<String, Any>()
  }

  @Test
  fun newImageGoesBelowTheStoragePathAndTakesTheCopiedContent() {
    val image = context.createNewFile(options("photos"))!!
    assertEquals("photos", image.parentFile!!.name)
    assertTrue(image.name.startsWith("image-") && image.exists())

    val source = File(context.cacheDir, "source.jpg").apply { writeText("jpeg") }
    Uri.fromFile(source).copyTo(context, image)
    assertEquals("jpeg", image.readText())
  }

  @Test(expected = Exception::class)
  fun otherSchemesAreRefused() {
    // An https Uri makes copyTo throw, whatever the target file is.
    Uri.parse("https://example.org/a.jpg").copyTo(context, context.createNewFile(options(null))!!)
  }
}
