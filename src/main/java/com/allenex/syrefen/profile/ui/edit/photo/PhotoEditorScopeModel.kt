/*
 * Carries the camera target and crop output URIs across activity launches; being Parcelable, it
 * can be saved in instance state.
 */
package com.allenex.syrefen.profile.ui.edit.photo

import android.net.Uri
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class PhotoEditorScopeModel(
        var photo: Uri? = null,
        var croppedPhoto: Uri? = null
) : Parcelable {
    fun clear() {
        photo = null
        croppedPhoto = null
    }
}
