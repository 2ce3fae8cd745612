/*
 * Creates the personal-info screen view for one id, given whether it is editable, its mode, a
 * navigation presenter and a router.
 */
package com.allenex.syrefen.profile.ui.info

import android.content.Context
import android.view.View
import com.allenex.syrefen.ui.common.widget.NavigationPresenter

interface PersonalInfoScreenFactory {
    fun createView(
        context: Context,
        id: Long,
        editable: Boolean,
        mode: PersonalInfo.Mode,
        navigationPresenter: NavigationPresenter,
        router: PersonalInfoRouter
    ): View
}
