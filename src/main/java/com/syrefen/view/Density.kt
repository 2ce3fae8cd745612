package com.syrefen.view

import android.content.Context
import android.util.DisplayMetrics

/**
 * The density buckets images are published for.
 */
enum class Density {
    LDPI,
    MDPI,
    HDPI,
    XHDPI,
    XXHDPI,
    XXXHDPI
}

object DensityUtils {

    /**
     * The bucket of the device's density: a density between two buckets counts as the higher one,
     * as Android picks resources.
     */
    fun density(context: Context): Density {
        val dpi = context.resources.displayMetrics.densityDpi
        return when {
            dpi <= DisplayMetrics.DENSITY_LOW -> Density.LDPI
            dpi <= DisplayMetrics.DENSITY_MEDIUM -> Density.MDPI
            dpi <= DisplayMetrics.DENSITY_HIGH -> Density.HDPI
            dpi <= DisplayMetrics.DENSITY_XHIGH -> Density.XHDPI
            dpi <= DisplayMetrics.DENSITY_XXHIGH -> Density.XXHDPI
            else -> Density.XXXHDPI
        }
    }
}
