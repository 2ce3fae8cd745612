/*
 * Maps each dynamic attribute id to an int array of indexes, and all ten attributes currently get
 * the same five values, 0 to 4.
 */
package com.syrefen.ui.dynamic

import androidx.collection.SparseArrayCompat

/**
 * Keyed by attribute resource id; get returns null for an id not put here, and putting an id twice
 * keeps only the later array.
 */
val dynamicAttrs = SparseArrayCompat<IntArray>().apply {
    put(R.attr.dynamicBackground, intArrayOf(0, 1, 2, 3, 4))
    put(R.attr.dynamicTextColor, intArrayOf(0, 1, 2, 3, 4))
    put(R.attr.dynamicTextColorHint, intArrayOf(0, 1, 2, 3, 4))
    put(R.attr.dynamicImageTint, intArrayOf(0, 1, 2, 3, 4))
    put(R.attr.dynamicBackgroundTint, intArrayOf(0, 1, 2, 3, 4))
    put(R.attr.dynamicCompoundDrawableTint, intArrayOf(0, 1, 2, 3, 4))
    put(R.attr.dynamicProgressBarTint, intArrayOf(0, 1, 2, 3, 4))
    put(R.attr.dynamicTabIndicatorColor, intArrayOf(0, 1, 2, 3, 4))
    put(R.attr.dynamicTint, intArrayOf(0, 1, 2, 3, 4))
    put(R.attr.dynamicText, intArrayOf(0, 1, 2, 3, 4))
}
