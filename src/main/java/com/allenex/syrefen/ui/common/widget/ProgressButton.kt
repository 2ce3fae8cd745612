/*
 * Swaps the button's text for an animated spinner taken from a throwaway ProgressBar, then puts
 * the text back. savedText being non-null marks progress as running.
 */
package com.allenex.syrefen.ui.common.widget

import android.content.Context
import android.graphics.drawable.Animatable
import android.util.AttributeSet
import android.widget.ProgressBar
import com.google.android.material.button.MaterialButton

/**
 * A button that can show a spinner in place of its text while its action runs.
 */
open class ProgressButton @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = com.google.android.material.R.attr.materialButtonStyle
) : MaterialButton(context, attrs, defStyleAttr) {

    private var savedText: CharSequence? = null

    fun startProgress() {
        // A second start while running returns here, so the saved text is never overwritten with
        // the empty text.
        if (savedText != null) return
        savedText = text
        text = null
        val spinner = ProgressBar(context).indeterminateDrawable
        icon = spinner
        iconGravity = ICON_GRAVITY_TEXT_START
        (spinner as? Animatable)?.start()
    }

    fun stopProgress() {
        // When progress isn't running there is nothing to restore, so the call does nothing.
        val text = savedText ?: return
        (icon as? Animatable)?.stop()
        icon = null
        this.text = text
        savedText = null
    }
}
