/*
 * Applies a keyboard height as the content view's bottom padding. A height of 0 restores the
 * bottom padding captured at construction, and start, top and end padding are kept.
 */
package com.allenex.syrefen.utils.keyboard

import android.view.View
import io.reactivex.functions.Consumer

/**
 * Changes paddingBottom of the content view when the keyboard is appeared.
 */
internal class KeyboardPaddingConsumer(private val contentView: View) : Consumer<Int> {
    /**
     * Captured once, so this must be constructed before anything else changes the bottom padding.
     */
    private val defaultPaddingBottom = contentView.paddingBottom

    override fun accept(newHeight: Int) {
        applyBottomPadding(newHeight)
    }

    fun applyBottomPadding(paddingBottom: Int) { when {
        // Example: a height of 300 sets the bottom padding to 300 unless it is already 300. A
        // height of 0 with the padding at 300 restores the default, for example 16.
        paddingBottom != 0 -> {
            if (contentView.paddingBottom != paddingBottom) {
                contentView.setPaddingRelative(
                    contentView.paddingStart,
                    contentView.paddingTop,
                    contentView.paddingEnd,
                    paddingBottom
                )
            }
        }
        contentView.paddingBottom != defaultPaddingBottom -> {
            // Height = 0
            contentView.setPaddingRelative(
                contentView.paddingStart,
                contentView.paddingTop,
                contentView.paddingEnd,
                defaultPaddingBottom
            )
        }
        else -> {
        }
    } }
}
