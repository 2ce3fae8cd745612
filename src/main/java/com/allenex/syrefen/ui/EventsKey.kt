package com.allenex.syrefen.ui

import android.content.Context
import android.view.View
import com.allenex.syrefen.multievent.data.EventInfo
import com.allenex.syrefen.multievent.ui.list.EventListModel
import com.allenex.syrefen.multievent.ui.list.EventListPresenter
import com.allenex.syrefen.multievent.ui.list.EventListView
import com.allenex.syrefen.services.navigation.ViewKey
import flow.ClassKey
import kotlinx.android.parcel.IgnoredOnParcel
import kotlinx.android.parcel.Parcelize
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * The list of the app's events to choose from. It has no state, so any two instances are the same
 * screen.
 */
@Parcelize
class EventsKey : ClassKey(), ViewKey, KoinComponent {

    @IgnoredOnParcel
    private val events by inject<EventInfo>()

    override fun createView(context: Context): View = EventListView(context).apply {
        presenter = EventListPresenter(context, EventListModel(events), EventListNavigator(context))
    }

    override fun isTopLevel(): Boolean = true

    override fun toString() = "Events"
}
