package com.allenex.syrefen.profile.ui.edit

import android.content.Context
import android.view.View
import com.allenex.syrefen.country.ui.CountryCode
import com.allenex.syrefen.profile.ui.edit.photo.PhotoEditorScopeModel
import com.allenex.syrefen.ui.common.widget.NavigationPresenter

interface EditProfileViewFactory {
    /**
     * Builds the edit profile view for one event and mode, wired to the given router.
     */
    fun create(
        context: Context,
        eventId: Long,
        mode: EditProfile.Mode,
        countryCode: CountryCode,
        photo: PhotoEditorScopeModel,
        navigationPresenter: NavigationPresenter,
        router: EditProfileNavigator
    ): View
}
