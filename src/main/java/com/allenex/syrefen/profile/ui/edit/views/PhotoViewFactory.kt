/*
 * Creates a profile photo view tied to a PhotoEditor. The editor is attached and given the current
 * URL. Each URL it later emits is written back into the field value, with null stored as an empty
 * string, and then the change action is told which field changed.
 */
package com.allenex.syrefen.profile.ui.edit.views

import android.content.Context
import android.view.View
import com.allenex.syrefen.profile.ui.edit.FieldValue
import com.allenex.syrefen.profile.ui.edit.ProfileField
import com.allenex.syrefen.profile.ui.edit.photo.PhotoEditor
import com.allenex.syrefen.profile.ui.edit.photo.ProfilePhotoView

/**
 * Constructs a photo View.
 */
internal fun createPhotoView(
    context: Context,
    editor: PhotoEditor,
    field: ProfileField.PhotoField,
    fieldValue: FieldValue<String>,
    changeAction: ((ProfileField.PhotoField) -> Unit)
): View = ProfilePhotoView(context).apply {
    readOnly = field.readOnly
    // Read-only fields get no click listener, so tapping them never reaches the presenter.
    if (!field.readOnly) {
        setOnClickListener {
            editor.presenter.onPhotoClick()
        }
    }
    editor.attachView(this)
    editor.setImageUrl(fieldValue.value)
    editor.observeImageUrl().subscribe { photoUrl ->
        fieldValue.value = photoUrl?.toString() ?: ""
        changeAction(field)
    }
}
