/*
 * Routes event-list actions by showing toasts and by setting an event key on Flow.
 */
package com.allenex.syrefen.ui

import android.content.Context
import androidx.core.content.ContextCompat
import com.syrefen.utils.toast
import com.allenex.syrefen.multievent.ui.list.EventListItem
import com.allenex.syrefen.multievent.ui.list.EventListRouter
import flow.Flow
import ru.community.kvalter2017.R

internal class EventListNavigator(

        private val context: Context

) : EventListRouter {

    override fun showToast(message: String?) {
        // A null message shows no toast.
        message?.let { toast(context, it) }
    }

    override fun openEvent(event: EventListItem) {
        // A missing event colour falls back to the app's dark colour resource, so EventKey always
        // gets a colour int; a present colour is converted with toInt.
        Flow.get(context).set(EventKey(event.id, event.color?.toInt() ?: ContextCompat.getColor(context, R.color.dark), event.title))
    }
}
