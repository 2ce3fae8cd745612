package com.allenex.syrefen

object ColorUtils {

    /**
     * The same color with its alpha replaced by [alpha] (0..1) of full opacity.
     */
    fun withAlpha(color: Int, alpha: Float): Int =
        (color and 0x00FFFFFF) or ((alpha.coerceIn(0f, 1f) * 255).toInt() shl 24)
}
