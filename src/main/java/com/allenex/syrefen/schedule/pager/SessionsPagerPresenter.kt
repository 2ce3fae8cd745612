/*
 * Pager presenter with a search action that logs the search through the model's analytics before
 * asking the router to open search.
 */
package com.allenex.syrefen.schedule.pager

import android.content.Context
import com.syrefen.pager.PagerModelBase
import com.syrefen.pager.PagerPresenter

class SessionsPagerPresenter(
    context: Context,
    model: PagerModelBase,
    router: SessionsPagerRouter
) : PagerPresenter<PagerModelBase, SessionsPagerRouter>(context, model, router), SessionsPresenter {

    override fun search() {
        model.analytics.logSearch()
        router.openSearch()
    }
}
