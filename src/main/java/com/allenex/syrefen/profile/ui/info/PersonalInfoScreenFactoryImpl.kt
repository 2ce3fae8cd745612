/*
 * Assembles the personal info screen by creating its view and setting both collaborators on it
 * before returning it to the caller.
 */
package com.allenex.syrefen.profile.ui.info

import android.content.Context
import android.view.View
import com.allenex.syrefen.ui.common.widget.NavigationPresenter

/**
 * [PersonalInfoScreenFactory] implementation.
 */
class PersonalInfoScreenFactoryImpl : PersonalInfoScreenFactory {

    override fun createView(
        context: Context,
        id: Long,
        editable: Boolean,
        mode: PersonalInfo.Mode,
        navigationPresenter: NavigationPresenter,
        router: PersonalInfoRouter
    ): View {
        val view = PersonalInfoView(context).apply {
            this.navigationPresenter = navigationPresenter
            // The model gets the context, id and mode, and the presenter gets the editable flag
            // and the router.
            presenter = PersonalInfoPresenter(editable, PersonalInfoModel(context, id, mode), router)
        }

        return view
    }
}
