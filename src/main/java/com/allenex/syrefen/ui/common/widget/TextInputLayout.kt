package com.allenex.syrefen.ui.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * The app's text input layout; it lets its owner hear when the inner edit text gains or loses
 * focus.
 */
open class TextInputLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = com.google.android.material.R.attr.textInputStyle
) : com.google.android.material.textfield.TextInputLayout(context, attrs, defStyleAttr) {

    fun setEditTextFocusListener(listener: View.OnFocusChangeListener) {
        editText?.onFocusChangeListener = listener
    }
}
