/*
 * Builds the hide-profile screen by creating the layout and a presenter tied to a model for the
 * given user. It hands the presenter to the view before returning it.
 */
package com.allenex.syrefen.profile.ui.hide

import android.content.Context
import android.view.View

class DefaultHideProfileScreenFactory : HideProfileScreenFactory {
    override fun createView(context: Context, userId: Long, router: HideProfileNavigator): View {
        val view = HideProfileLayout(context)

        val presenter = HideProfilePresenterImpl(
            context = context,
            model = HideProfileModel(userId),
            router = router
        )

        view.setPresenter(presenter)

        return view
    }
}
