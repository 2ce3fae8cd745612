/*
 * Builds the edit-profile screen as an EditProfileView configured with a navigation presenter, a
 * presenter backed by an EditProfileModel for the given event, mode and country code, and a photo
 * editor for the same event.
 */
package com.allenex.syrefen.profile.ui.edit

import android.content.Context
import android.view.View
import com.allenex.syrefen.country.ui.CountryCode
import com.allenex.syrefen.profile.ui.edit.photo.PhotoEditor
import com.allenex.syrefen.profile.ui.edit.photo.PhotoEditorScopeModel
import com.allenex.syrefen.ui.common.widget.NavigationPresenter

class EditProfileViewFactoryImpl : EditProfileViewFactory {
    override fun create(
        context: Context,
        eventId: Long,
        mode: EditProfile.Mode,
        countryCode: CountryCode,
        photo: PhotoEditorScopeModel,
        navigationPresenter: NavigationPresenter,
        router: EditProfileNavigator
    ): View {
        // Each call creates a new presenter, model and photo editor, all bound to eventId. The
        // navigation presenter is set before the presenter.
        return EditProfileView(context).apply {
            setNavigationPresenter(navigationPresenter)
            setPresenter(
                EditProfilePresenterImpl(
                    context,
                    EditProfileModel(eventId, context, mode, countryCode),
                    router
                )
            )
            setPhotoEditor(PhotoEditor(context, eventId, photo))
        }
    }

}
