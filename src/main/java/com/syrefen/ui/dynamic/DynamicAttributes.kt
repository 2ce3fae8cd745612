package com.syrefen.ui.dynamic

import f.e.h_2

/**
 * Each attribute gets its own new array instance, so the entries share no array.
 */
val attributes = h_2<IntArray>().apply {
    c(R.attr.dynamicBackground, intArrayOf(0, 1, 2, 3, 4))
    c(R.attr.dynamicTextColor, intArrayOf(0, 1, 2, 3, 4))
    c(R.attr.dynamicTextColorHint, intArrayOf(0, 1, 2, 3, 4))
    c(R.attr.dynamicImageTint, intArrayOf(0, 1, 2, 3, 4))
    c(R.attr.dynamicBackgroundTint, intArrayOf(0, 1, 2, 3, 4))
    c(R.attr.dynamicCompoundDrawableTint, intArrayOf(0, 1, 2, 3, 4))
    c(R.attr.dynamicProgressBarTint, intArrayOf(0, 1, 2, 3, 4))
    c(R.attr.dynamicTabIndicatorColor, intArrayOf(0, 1, 2, 3, 4))
    c(R.attr.dynamicTint, intArrayOf(0, 1, 2, 3, 4))
    c(R.attr.dynamicText, intArrayOf(0, 1, 2, 3, 4))
}
