/*
 * Shows one e-mail field as a vertical LinearLayout around an inflated layout holding an input,
 * its TextInputLayout wrapper and a visibility switch. Setting field binds the title, helper text,
 * input filter, enabled state and switch visibility. The init block sets padding and the e-mail
 * keyboard type, clears the error on every edit and validates whenever the input loses focus. The
 * value properties read and write the input and switch directly, while both listener setters
 * report nothing until a field has been bound.
 */
package com.allenex.syrefen.profile.ui.edit.views

import android.content.Context
import android.content.res.Resources
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.Patterns
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.textfield.TextInputEditText
import com.allenex.syrefen.profile.LayoutIds
import com.allenex.syrefen.profile.ProfileIds
import com.allenex.syrefen.profile.ProfileStrings
import com.allenex.syrefen.profile.R
import com.allenex.syrefen.profile.ui.edit.ProfileField
import com.allenex.syrefen.ui.common.widget.TextInputLayout

/**
 * Presents an e-mail input field.
 */
internal class ProfileEmailView constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(ContextThemeWrapper(context, R.style.Theme_Syrefen_Material), attrs, defStyleAttr),
    ProfileFieldView<ProfileField.EmailField> {

    // Looked up once, since binding a field replaces the input view's id.
    private val emailView: TextInputEditText by lazy {
        findViewById<TextInputEditText>(ProfileIds.editProfileEmailView)
    }

    override var field: ProfileField.EmailField? = null
        set(value) {
            field = value
            value?.let { field ->
                emailView.apply {
                    // The new id comes from the field id's hash code, so fields with equal id
                    // strings get equal view ids.
                    id = field.id.hashCode()
                }
                findViewById<TextInputLayout>(ProfileIds.editProfileEmailLayout).apply {
                    this.hint = field.title
                    this.helperText = field.hint
                }
                emailView.apply {
                    // Replaces any filters already on the input with the field's single filter.
                    this.filters = arrayOf(field.filter)
                    isEnabled = !field.readOnly
                }
                findViewById<SwitchMaterial>(ProfileIds.editProfileEmailVisibilitySwitch).apply {
                    // GONE rather than INVISIBLE, so a field that cannot be hidden leaves no gap
                    // where the switch would be.
                    visibility = if (field.canBeHidden) View.VISIBLE else View.GONE
                }
            }
        }

    init {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        orientation = LinearLayout.VERTICAL

        val systemDisplayMetrics = Resources.getSystem().displayMetrics
        // 12 dp at the sides and 6 dp at top and bottom, converted with the system density and
        // truncated; at density 2.0 that is 24 px and 12 px.
        val horPadding = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            12f,
            systemDisplayMetrics
        ).toInt()
        val vertPadding = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            6f,
            systemDisplayMetrics
        ).toInt()
        setPaddingRelative(horPadding, vertPadding, horPadding, vertPadding)

        // The children are attached to this view here and exist only after this line, so the lazy
        // emailView must not be read earlier.
        inflate(this.context, LayoutIds.edit_profile_item_view_email, this)

        emailView.apply {
            inputType = InputType.TYPE_CLASS_TEXT or
                    InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            setSingleLine(true)
            setLines(1)
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Any error shown disappears on the first edit; the text is checked again only
                    // on focus loss or an explicit validate call.
                    clearError()
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int, count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int, before: Int,
                    count: Int
                ) {
                }
            })
        }

        findViewById<TextInputLayout>(ProfileIds.editProfileEmailLayout).apply {
            setEditTextFocusListener { _, hasFocus ->
                if (!hasFocus) {
                    validate()
                }
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        clearError()
    }

    override fun validate(): Boolean {
        val editField = emailView
        val validationError = when {
            editField.text.isNullOrEmpty() -> {
                clearError()
                null
            }

            !editField.text.isValidEmail() -> {
                context.getString(ProfileStrings.edit_profile_error_invalid_email)
            }

            else -> {
                null
            }
        }

        findViewById<TextInputLayout>(ProfileIds.editProfileEmailLayout).apply {
            this.error = validationError
        }

        return validationError == null
    }

    var value: CharSequence?
        get() = emailView.text?.toString()
        set(value) {
            emailView.setText(value)
        }

    /**
     * Inverted switch: checked means visible, so a checked switch reads false here, and setting
     * true unchecks it.
     */
    var valueIsHiddenByUser: Boolean
        get() = !findViewById<SwitchMaterial>(ProfileIds.editProfileEmailVisibilitySwitch).isChecked
        set(value) {
            findViewById<SwitchMaterial>(ProfileIds.editProfileEmailVisibilitySwitch)
                .isChecked = !value
        }

    /**
     * Each call adds another watcher while earlier ones keep firing. Edits made before a field is
     * bound are not reported, and a null Editable is passed on as an empty string.
     */
    fun setValueListener(listener: (ProfileField.EmailField, String) -> Unit) {
        emailView.apply {
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    field?.let { listener(it, s?.toString() ?: "") }
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int, count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int, before: Int,
                    count: Int
                ) {
                }
            })
        }
    }

    /**
     * Replaces any earlier checked-change listener. The Boolean passed on is the raw switch state,
     * so true means visible, the opposite of valueIsHiddenByUser.
     */
    fun setValueVisibilityListener(listener: (ProfileField.EmailField, Boolean) -> Unit) {
        findViewById<SwitchMaterial>(ProfileIds.editProfileEmailVisibilitySwitch)
            .setOnCheckedChangeListener { _, isChecked ->
                field?.let { listener(it, isChecked) }
            }
    }

    private fun clearError() {
        findViewById<TextInputLayout>(ProfileIds.editProfileEmailLayout).apply {
            error = null
        }
    }

    private fun Editable?.isValidEmail(): Boolean {
        // A null Editable is invalid, and matches() requires the whole text to fit the pattern,
        // not just part of it.
        return this != null && Patterns.EMAIL_ADDRESS.matcher(this).matches()
    }
}
