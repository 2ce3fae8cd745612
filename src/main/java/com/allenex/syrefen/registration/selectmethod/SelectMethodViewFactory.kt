/*
 * Builds the Android View for the method-selection screen. It receives the context, registration
 * info, toolbar and navigation presenters, the router and registration navigation, and returns the
 * assembled view.
 */
package com.allenex.syrefen.registration.selectmethod

import android.content.Context
import android.view.View
import com.allenex.syrefen.registration.common.RegistrationInfo2
import com.allenex.syrefen.registration.common.RegistrationNavigation
import com.allenex.syrefen.registration.common.ToolbarPresenter
import com.allenex.syrefen.ui.common.widget.NavigationPresenter

internal interface SelectMethodViewFactory {

    fun createView(
        context: Context,
        info: RegistrationInfo2,
        toolbarPresenter: ToolbarPresenter,
        navigationPresenter: NavigationPresenter,
        router: SelectMethodRouter,
        navigation: RegistrationNavigation
    ): View

}
