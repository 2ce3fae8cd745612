/*
 * Edits a phone number as a tappable country label and a number field, with an optional switch
 * that decides whether the value is shown. Setting field applies the field's title, hint and
 * read-only state, and shows the switch only when the value can be hidden. Setting phone refreshes
 * both views. Typing writes back into phone and fires onPhoneChangedListener. Country taps and
 * switch changes are reported through their listeners together with the bound field.
 */
package com.allenex.syrefen.profile.ui.edit.views

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.textfield.TextInputEditText
import com.allenex.syrefen.profile.LayoutIds
import com.allenex.syrefen.profile.ProfileIds
import com.allenex.syrefen.profile.Styles
import com.allenex.syrefen.profile.ui.edit.ProfileField
import com.allenex.syrefen.ui.common.widget.TextInputLayout

/**
 * Presents a phone field: the country (tapped to pick another) and the national number.
 */
internal class ProfilePhoneView constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(ContextThemeWrapper(context, Styles.Theme_Syrefen_Material), attrs, defStyleAttr),
    ProfileFieldView<ProfileField.Phone> {

    /**
     * Called with the bound field on a country tap; nothing happens while field is null.
     */
    var onCountryClickListener: ((ProfileField.Phone) -> Unit)? = null

    var onPhoneChangedListener: (() -> Unit)? = null

    /**
     * Receives the bound field and the switch's checked state, which is true when the value is
     * shown.
     */
    var valueVisibilityListener: ((ProfileField.Phone, Boolean) -> Unit)? = null

    private val countryView: TextView by lazy { findViewById<TextView>(ProfileIds.editProfilePhoneCountryView) }

    private val numberView: TextInputEditText by lazy { findViewById<TextInputEditText>(ProfileIds.editProfilePhoneView) }

    private val visibilitySwitch: SwitchMaterial by lazy { findViewById<SwitchMaterial>(ProfileIds.editProfilePhoneVisibilitySwitch) }

    override var field: ProfileField.Phone? = null
        set(value) {
            // Setting null clears the stored field but leaves the views as they were.
            field = value
            value?.let { field ->
                findViewById<TextInputLayout>(ProfileIds.editProfilePhoneLayout).apply {
                    this.hint = field.title
                    this.helperText = field.hint
                }
                // A read-only field disables both the number and the country views.
                numberView.isEnabled = !field.readOnly
                countryView.isEnabled = !field.readOnly
                visibilitySwitch.visibility = if (field.canBeHidden) View.VISIBLE else View.GONE
            }
        }

    var phone: ProfileField.Phone.PhoneNumber = empty
        set(value) {
            field = value
            // A country code is shown with a plus, so code 44 gives "+44"; a null code leaves the
            // label empty.
            countryView.text = value.country.code?.let { "+$it" } ?: ""
            // The icon becomes the start drawable; a value of 0 shows no drawable.
            countryView.setCompoundDrawablesRelativeWithIntrinsicBounds(value.country.icon, 0, 0, 0)
            // When the change came from typing, the text already matches, so setText is skipped
            // and the cursor stays where it was.
            if (numberView.text?.toString() != value.number) {
                numberView.setText(value.number)
            }
        }

    /**
     * The inverse of the switch: a checked switch means the value is shown, so hidden is false.
     */
    var valueIsHiddenByUser: Boolean
        get() = !visibilitySwitch.isChecked
        set(value) {
            visibilitySwitch.isChecked = !value
        }

    init {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        orientation = VERTICAL

        // Inflates with this.context, the themed wrapper, so the Material theme applies to the
        // inflated views.
        inflate(this.context, LayoutIds.edit_profile_item_view_phone, this)

        countryView.setOnClickListener {
            field?.let { onCountryClickListener?.invoke(it) }
        }
        numberView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val number = s?.toString() ?: ""
                // Only real edits update phone and notify; the setText from the phone setter finds
                // the numbers equal and reports nothing.
                if (number != phone.number) {
                    phone = phone.copy(number = number)
                    onPhoneChangedListener?.invoke()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        visibilitySwitch.setOnCheckedChangeListener { _, isChecked ->
            field?.let { valueVisibilityListener?.invoke(it, isChecked) }
        }
    }

    /**
     * Always passes, so phone fields never count as invalid in the edit form.
     */
    override fun validate(): Boolean = true

    companion object {
        /**
         * The value phone holds until a number is set.
         */
        val empty = ProfileField.Phone.PhoneNumber(ProfileField.Phone.Country("", null, 0), "")
    }
}
