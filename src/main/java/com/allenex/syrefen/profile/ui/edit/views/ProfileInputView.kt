/*
 * Shows one text field as a FrameLayout around an inflated TextInputLayout and its edit text. The
 * init block sets padding and adds a watcher that forwards every edit to the current value
 * listener and clears the error once the text is non-empty. bind configures the input for a field,
 * runs the caller's onCreated hook and only then stores the field and listener. validate reads the
 * stored field, so it checks nothing until bind has finished.
 */
package com.allenex.syrefen.profile.ui.edit.views

import android.content.Context
import android.content.res.Resources
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import com.google.android.material.textfield.TextInputEditText
import com.allenex.syrefen.profile.LayoutIds
import com.allenex.syrefen.profile.ProfileIds
import com.allenex.syrefen.profile.R
import com.allenex.syrefen.profile.ui.edit.ProfileField
import com.allenex.syrefen.ui.common.widget.TextInputLayout

/**
 * Presents a simple text input field.
 */
internal class ProfileInputView<Field : ProfileField.TextField> constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(
    ContextThemeWrapper(context, R.style.Theme_Syrefen_Material), attrs, defStyleAttr
),
    ProfileFieldView<Field> {

    // Looked up once, since binding a field replaces the input view's id; onCreated reaches it here.
    internal val inputView: TextInputEditText by lazy {
        findViewById<TextInputEditText>(ProfileIds.editProfileInputView)
    }

    /**
     * Stays null until bind finishes, so edits made before then reach no listener.
     */
    private var valueListener: ((value: String) -> Unit)? = null
    override var field: Field? = null

    init {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        val systemDisplayMetrics = Resources.getSystem().displayMetrics
        val horPadding = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 12f, systemDisplayMetrics
        ).toInt()
        val vertPadding = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 6f, systemDisplayMetrics
        ).toInt()
        setPaddingRelative(horPadding, vertPadding, horPadding, vertPadding)

        // The children, including the input reached through the lazy inputView, exist only after
        // this inflate.
        inflate(this.context, LayoutIds.edit_profile_item_view_input, this)

        inputView
            .addTextChangedListener(object : TextWatcher {

                override fun afterTextChanged(s: Editable?) {
                    valueListener?.invoke(s?.toString() ?: "")

                    // Emptying the input keeps any error shown; only non-empty text clears it,
                    // unlike the e-mail view, which clears on any edit.
                    if (s != null && s.isEmpty().not()) {
                        clearError()
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            })

        findViewById<TextInputLayout>(ProfileIds.editProfileInputLayout).apply {
            setEditTextFocusListener { _, hasFocus ->
                if (!hasFocus) {
                    validate()
                }
            }
        }
    }

    fun bind(
        field: Field, fieldValue: CharSequence?,
        valueChangedListener: (value: String) -> Unit,
        onCreated: (ProfileInputView<Field>.() -> Unit)
    ): ProfileInputView<Field> {
        inputView.apply {
            // From here on the view id derives from the field id's hash, and the layout id no
            // longer finds this input.
            id = field.id.hashCode()
            isEnabled = !field.readOnly
            inputType = field.inputType
            // This runs the watcher before the new listener is assigned below, so the initial
            // value goes to the previous listener, or to none on first bind, and never to
            // valueChangedListener.
            setText(fieldValue)
        }

        findViewById<TextInputLayout>(ProfileIds.editProfileInputLayout).apply {
            this.hint = field.title
            this.helperText = field.hint
        }

        ViewCompat.setAutofillHints(inputView, field.autofillHint)

        // The hook runs before field is stored, so a validate call inside it sees the previous
        // field, or none on first bind, and returns true.
        onCreated(this)

        this.field = field
        this.valueListener = valueChangedListener

        return this
    }

    override fun validate(): Boolean {
        // Unbound views and fields that are not required always pass. For a required field, empty
        // text shows the field's error, and if that error is null the call still returns true.
        val required = this.field?.required ?: false

        if (required) {
            val editField = inputView
            val validationError = if (editField.text == null || editField.text.isNullOrEmpty()) {
                this.field?.error
            } else {
                null
            }

            findViewById<TextInputLayout>(ProfileIds.editProfileInputLayout).apply {
                this.error = validationError
            }

            return validationError == null
        }

        return true
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        clearError()
    }

    private fun clearError() {
        findViewById<TextInputLayout>(ProfileIds.editProfileInputLayout).apply {
            error = null
        }
    }
}
