package com.allenex.syrefen.ui.profile

import android.os.Bundle
import com.allenex.syrefen.profile.ui.edit.photo.PhotoEditorScopeModel
import com.allenex.syrefen.ui.core.SavedStateServices
import flow.Services

/**
 * Holds the photo editor's state (the taken photo and its cropped copy) for the profile screens.
 * The camera and the cropper run in other activities, so the state goes into MainActivity's saved
 * state and comes back when the activity is recreated. Screens read it with
 * `Flow.getService(PHOTO_EDITOR_SCOPE, context)`.
 */
class ProfileService : SavedStateServices() {

    private var photoEditorScope = PhotoEditorScopeModel()

    override fun bindServices(services: Services.Binder) {
        services.bind(PHOTO_EDITOR_SCOPE, photoEditorScope)
    }

    override fun saveState(outState: Bundle) {
        outState.putParcelable(PHOTO_EDITOR_SCOPE, photoEditorScope)
    }

    override fun restoreState(savedState: Bundle) {
        savedState.getParcelable<PhotoEditorScopeModel>(PHOTO_EDITOR_SCOPE)?.let {
            photoEditorScope.photo = it.photo
            photoEditorScope.croppedPhoto = it.croppedPhoto
        }
    }

    companion object {
        const val PHOTO_EDITOR_SCOPE = "photo-editor-scope"
    }
}
