package com.syrefen.ui.dynamic

/**
 * The fixed colors the dynamic transformers blend with the event colors.
 */
internal object ColorResources {
    val blue_grey = R.color.blue_grey
    val white_30 = R.color.white_30
    val dark_10 = R.color.dark_10
}

internal object ColorStateLists {

    /**
     * Selected first, then every other state; color arrays pair with it by index.
     */
    fun states(): Array<IntArray> = arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf())
}
