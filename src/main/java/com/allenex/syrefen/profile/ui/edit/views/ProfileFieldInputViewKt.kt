/*
 * Builds ProfileInputView rows for single-line, multi-line and link fields; the three differ only
 * in field type and input settings. Each copies the starting text in and, on every edit, stores
 * the text in fieldValue before calling changeAction. Each also applies settings to inputView in
 * the onCreated block it passes to bind.
 */
@file:JvmName("ProfileFieldInputViewKt")

package com.allenex.syrefen.profile.ui.edit.views

import android.content.Context
import android.view.View

import com.allenex.syrefen.profile.ui.edit.FieldValue
import com.allenex.syrefen.profile.ui.edit.ProfileField

/**
 * The input is held to a single line.
 */
internal fun singleLineInputView(context: Context,
                                 field: ProfileField.TextField.SingleLineField,
                                 fieldValue: FieldValue<CharSequence>,
                                 changeAction: (ProfileField.TextField.SingleLineField) -> Unit): View = ProfileInputView<ProfileField.TextField.SingleLineField>(context).apply {
    // Assigning filters replaces the whole array, so the field's filter is the only one on the
    // input.
    bind(
            field = field,
            fieldValue = fieldValue.value,
            valueChangedListener = {
                fieldValue.value = it
                changeAction.invoke(field)
            },
            onCreated = {
                inputView.setSingleLine(true)
                inputView.setLines(1)
                inputView.filters = arrayOf(field.filter)
            })
}

/**
 * Single-line mode is turned off and no line count is set, so the text can span lines.
 */
internal fun multiLineInputView(context: Context,
                                field: ProfileField.TextField.MultiLineField,
                                fieldValue: FieldValue<CharSequence>,
                                changeAction: (ProfileField.TextField.MultiLineField) -> Unit): View = ProfileInputView<ProfileField.TextField.MultiLineField>(context).apply {
    bind(
            field = field,
            fieldValue = fieldValue.value,
            valueChangedListener = {
                fieldValue.value = it
                changeAction.invoke(field)
            },
            onCreated = {
                inputView.setSingleLine(false)
                inputView.filters = arrayOf(field.filter)
            })
}

/**
 * Set up like singleLineInputView; only the field type and its filter differ.
 */
internal fun linkInputView(context: Context,
                           field: ProfileField.TextField.LinkField,
                           fieldValue: FieldValue<CharSequence>,
                           changeAction: (ProfileField.TextField.LinkField) -> Unit): View = ProfileInputView<ProfileField.TextField.LinkField>(context).apply {
    bind(
            field = field,
            fieldValue = fieldValue.value,
            valueChangedListener = {
                fieldValue.value = it
                changeAction.invoke(field)
            },
            onCreated = {
                inputView.setSingleLine(true)
                inputView.setLines(1)
                inputView.filters = arrayOf(field.filter)
            })
}
