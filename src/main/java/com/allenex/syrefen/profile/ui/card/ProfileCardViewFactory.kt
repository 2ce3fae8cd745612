/*
 * Builds a profile card screen as a ProfileCardView that holds the given navigation presenter and
 * a presenter joining an event's model with the router.
 */
package com.allenex.syrefen.profile.ui.card

import android.content.Context
import android.view.View
import com.allenex.syrefen.ui.common.widget.NavigationPresenter

class ProfileCardViewFactory : ProfileCard.ViewFactory {

    override fun create(context: Context, eventId: Long, navigationPresenter: NavigationPresenter, router: ProfileCardNavigator): View =
        ProfileCardView(context).apply {
            this.navigationPresenter = navigationPresenter
            presenter = ProfileCardPresenter(ProfileCardModel(context, eventId), router)
        }
}
