package com.allenex.syrefen

/**
 * An ARGB color as the API, the databases and the app config carry it.
 */
data class Color(private val argb: Int) {
    fun toInt(): Int = argb
}
