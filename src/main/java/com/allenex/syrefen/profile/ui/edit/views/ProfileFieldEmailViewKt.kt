/*
 * Builds a ProfileEmailView from a field and its FieldValue, copying in the value and the hidden
 * flag. Every later edit is written back into that same FieldValue.
 */
@file:JvmName("ProfileFieldEmailViewKt")

package com.allenex.syrefen.profile.ui.edit.views

import android.content.Context

import com.allenex.syrefen.profile.ui.edit.FieldValue
import com.allenex.syrefen.profile.ui.edit.ProfileField

internal fun emailView(context: Context,
                       field: ProfileField.EmailField,
                       fieldValue: FieldValue<CharSequence>,
                       changeAction: (ProfileField.EmailField) -> Unit): ProfileEmailView = ProfileEmailView(context).apply {
    this.field = field
    value = fieldValue.value
    valueIsHiddenByUser = fieldValue.isHiddenByUser

    // The value is stored before changeAction runs, so the callback reads the new text.
    setValueListener { field, value ->
        fieldValue.value = value
        changeAction.invoke(field)
    }

    // The flag is inverted: a visible value is stored as isHiddenByUser = false.
    setValueVisibilityListener { _, visibility ->
        fieldValue.isHiddenByUser = !visibility
    }
}
