/*
 * Binds the attendee pager model to its router. onLoad calls router.back, and search calls
 * router.openSearch.
 */
package com.allenex.syrefen.attendees.pager

import android.content.Context

import com.syrefen.pager.PagerPresenter

class AttendeesPagerPresenter(
    context: Context,
    model: AttendeesPagerApi,
    router: Router
) : PagerPresenter<AttendeesPagerApi, Router>(context, model, router), AttendeesPagerContract {

    override fun onLoad() {
        router.back()
    }

    override fun search() = router.openSearch()
}
