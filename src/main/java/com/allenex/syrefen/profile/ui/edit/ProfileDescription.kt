/*
 * Copies the given text, without spans, into an editable builder whose equality follows the
 * original value.
 */
package com.allenex.syrefen.profile.ui.edit

import android.text.SpannableStringBuilder

class ProfileDescription(private val value: CharSequence) : SpannableStringBuilder(value.toString()) {

    override val length get() = super.length
    override fun get(index: Int) = super.get(index)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ProfileDescription
        // Compares the constructor value's text, so later edits to the builder are ignored.
        return value.toString() == other.value.toString()
    }

    override fun hashCode() = value.toString().hashCode()
}
