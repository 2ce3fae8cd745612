package com.syrefen.view

import android.content.Context
import android.graphics.Point
import android.view.WindowManager

/**
 * The full size of the default display in pixels, in the current orientation.
 */
@Suppress("DEPRECATION")
val Context.screenSize: Point
    get() {
        val windowManager = getSystemService(Context.WINDOW_SERVICE) as? WindowManager
            ?: return resources.displayMetrics.let { Point(it.widthPixels, it.heightPixels) }
        return Point().also { windowManager.defaultDisplay.getRealSize(it) }
    }
