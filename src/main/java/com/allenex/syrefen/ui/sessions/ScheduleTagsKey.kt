/*
 * Navigation key for the tag selection screen of an event's schedule component. canSkip is passed
 * unchanged to the Koin-provided view factory. Its router's close returns to the schedule: by a
 * back press when the schedule is the entry just below, otherwise by replacing the whole history
 * with a menu and schedule stack.
 */
package com.allenex.syrefen.ui.sessions

import android.content.Context
import android.os.Parcelable
import com.allenex.syrefen.schedule.ui.filters.TagsRouter
import com.allenex.syrefen.schedule.ui.filters.TagsSelection
import com.allenex.syrefen.services.navigation.ViewKey
import com.allenex.syrefen.ui.menu.MenuKey
import com.allenex.syrefen.ui.screen.navigation.NavigationService
import flow.Direction
import flow.Flow
import flow.History
import kotlinx.android.parcel.Parcelize
import org.koin.core.KoinComponent
import org.koin.core.inject

@Parcelize
data class ScheduleTagsKey(
    private val eventId: Long,
    private val componentId: String,
    private val canSkip: Boolean,
) : ViewKey, Parcelable, KoinComponent {

    private val viewFactory by inject<TagsSelection.ViewFactory>()

    override fun createView(context: Context) = viewFactory.createView(
        context = context,
        eventId = eventId,
        canSkip = canSkip,
        router = ScheduleTagsCallbacks(context, eventId, componentId),
    )

    private class ScheduleTagsCallbacks(
        private val context: Context,
        private val eventId: Long,
        private val componentId: String,
    ) : TagsRouter {

        override fun close() {
            // Go back if the schedule is directly below, otherwise rebuild the stack with it
            val previousKey = runCatching {
                Flow.get(context).history.peek<ViewKey>(1)
            }.getOrNull()

            if (previousKey is ScheduleKey) {
                NavigationService.from(context).onBackPressed()
            } else {
                // Example: with history [X, ScheduleTagsKey], where X is not a ScheduleKey, close
                // leaves [MenuKey, ScheduleKey(eventId, componentId)] with the schedule on top,
                // applied with the REPLACE direction.
                Flow.get(context)
                    .setHistory(
                        History.emptyBuilder()
                            .push(MenuKey())
                            .push(ScheduleKey(eventId, componentId))
                            .build(),
                        Direction.REPLACE,
                    )
            }
        }
    }
}
