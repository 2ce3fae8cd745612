/*
 * Builds the tag filter screen: a scrolling column of checkboxes for the event's tags, an apply
 * button and, when skipping is allowed, a skip button. The stored selection is read once, from the
 * first combined value of all tags and selected tags, and copied into a set of checked ids that
 * the boxes then edit. Apply stores that set through ScheduleTags and closes through TagsRouter
 * once the store completes; skip closes without storing anything.
 */
package com.allenex.syrefen.schedule.ui.filters

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ScrollView
import com.allenex.syrefen.schedule.R
import com.allenex.syrefen.schedule.data.ScheduleTags
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * Navigation out of the tag selection.
 */
interface TagsRouter {
    fun close()
}

/**
 * The schedule's tag filter: the event's tags, the selected ones checked; applying stores the
 * checked ones as the selection.
 */
object TagsSelection {

    interface ViewFactory {
        fun createView(context: Context, eventId: Long, canSkip: Boolean, router: TagsRouter): View
    }

    internal class DefaultViewFactory : ViewFactory, KoinComponent {
        private val tags: ScheduleTags by inject()

        override fun createView(context: Context, eventId: Long, canSkip: Boolean, router: TagsRouter): View {
            val boxes = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
            // The server ids of the checked boxes. It starts with the stored selection, each box
            // then edits it, and apply stores it.
            val checked = mutableSetOf<Long>()

            // firstElement takes a single snapshot, so later tag changes do not redraw the boxes.
            // No box appears until both sources have emitted at least once.
            Observable.combineLatest(tags.tags(eventId), tags.selectedTags(eventId), BiFunction { all: List<com.allenex.syrefen.db.sqldelight.Tag2>, selected: List<com.allenex.syrefen.db.sqldelight.Tag2> -> all to selected.map { it.serverId }.toSet() })
                .firstElement()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { (all, selected) ->
                    checked += selected
                    all.forEach { tag ->
                        boxes.addView(CheckBox(context).apply {
                            text = tag.name
                            isChecked = tag.serverId in selected
                            // Checking adds the tag's id and unchecking removes it; set semantics
                            // keep a repeated check from adding a duplicate.
                            setOnCheckedChangeListener { _, on -> if (on) checked += tag.serverId else checked -= tag.serverId }
                        })
                    }
                }

            return LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                addView(ScrollView(context).apply { addView(boxes) }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
                addView(Button(context).apply {
                    setText(R.string.schedule_filter_apply)
                    setOnClickListener {
                        // Stores the checked ids as a list. router.close runs only after the store
                        // completes, so the screen stays open while the write is pending.
                        tags.confirmTagsSelection(eventId, checked.toList())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe { router.close() }
                    }
                })
                // Without canSkip, the only way off this view through its own buttons is to apply.
                if (canSkip) {
                    addView(Button(context).apply {
                        setText(R.string.schedule_filter_skip)
                        setOnClickListener { router.close() }
                    })
                }
            }
        }
    }
}
