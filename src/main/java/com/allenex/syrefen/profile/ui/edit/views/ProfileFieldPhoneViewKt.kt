/*
 * Builds a ProfilePhoneView from a phone field and its FieldValue, copying in the number and the
 * hidden flag. Edits and visibility changes are written back, and country taps go to clickAction.
 */
@file:JvmName("ProfileFieldPhoneViewKt")

package com.allenex.syrefen.profile.ui.edit.views

import android.content.Context

import com.allenex.syrefen.profile.ui.edit.FieldValue
import com.allenex.syrefen.profile.ui.edit.ProfileField

internal fun phoneView(context: Context,
                       field: ProfileField.Phone,
                       fieldValue: FieldValue<ProfileField.Phone.PhoneNumber>,
                       changeAction: (ProfileField.Phone) -> Unit,
                       clickAction: (ProfileField.Phone) -> Unit): ProfilePhoneView = ProfilePhoneView(context).apply {
    this.field = field
    // A null number is shown as ProfilePhoneView.empty.
    this.phone = fieldValue.value ?: ProfilePhoneView.empty
    valueIsHiddenByUser = fieldValue.isHiddenByUser

    onCountryClickListener = clickAction
    // The listener reads the view's current phone and stores it before calling changeAction.
    onPhoneChangedListener = {
        fieldValue.value = phone
        changeAction.invoke(field)
    }

    // Inverted here as well: a visible number means not hidden.
    valueVisibilityListener = { _, visibility ->
        fieldValue.isHiddenByUser = !visibility
    }
}
