/*
 * Builds the search view and gives it a presenter, with a model for the event, role and type,
 * before returning it. The presenter is therefore set before any attach.
 */
package com.allenex.syrefen.attendees.ui.search

import android.content.Context
import android.view.View
import com.allenex.syrefen.attendees.data.AttendeeRole

class DefaultAttendeesSearchViewFactory : AttendeesSearch.ViewFactory {

    override fun create(context: Context, eventId: Long, role: AttendeeRole, type: AttendeesSearch.Type, router: AttendeesSearch.Router): View =
        AttendeesSearchView(context).apply {
            presenter = AttendeesSearchPresenter(AttendeesSearchModel(context.applicationContext, eventId, role, type), router)
        }
}
