/*
 * Builds a DynamicValuesManager with a blue app colour, a dark app theme, app strings holding a
 * search hint, and an events manager whose only event is snapshot. Its settings come from a
 * BehaviorSubject that starts with red branding and a dark theme. inflated attaches a TextView and
 * passes a built attribute set to onViewCreated, and each custom attribute names the dynamic value
 * to apply. The tests check that event colours and app strings reach the view, and that later
 * settings recolour views already bound. They also check that the app theme sets backgrounds and
 * that a transformer named by class inverts a theme colour. Each test idles the main looper first
 * so the event data has arrived before views are bound.
 */
package com.syrefen.ui.dynamic

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.TextView
import com.allenex.syrefen.api.common.entities.Theme
import com.allenex.syrefen.api.content.entities.EventSettings
import com.allenex.syrefen.api.content.entities.EventStrings
import com.allenex.syrefen.services.app.AppStrings
import com.allenex.syrefen.services.app.AppStringsProvider
import com.allenex.syrefen.services.event.EventComponent
import com.allenex.syrefen.services.event.EventSnapshot
import com.allenex.syrefen.services.event.EventsManager
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class DynamicValuesTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * A BehaviorSubject replays its latest settings to each new subscriber and lets a test push
     * new settings later.
     */
    private val settings = BehaviorSubject.createDefault(EventSettings(EventSettings.Branding(color = Color.RED, theme = Theme.DARK)))

    /**
     * Only settings and strings ever emit, because the component streams never emit.
     */
    private val snapshot = object : EventSnapshot {
        override val id = 1L
        override fun observeComponents() = Observable.never<List<EventComponent<*>>>()
        override fun observeAvailableComponents() = Observable.never<List<EventComponent<*>>>()
        override fun observeSettings(): Observable<EventSettings> = settings
        override fun observeStrings(): Observable<EventStrings> = Observable.just(EventStrings())
    }

    /**
     * observeEventData starts following the event as soon as the manager is built.
     */
    private val manager = DynamicValuesManager(
        com.allenex.syrefen.Color(Color.BLUE),
        Theme.DARK,
        object : AppStringsProvider {
            override fun observeStrings() = Observable.just(AppStrings(events = AppStrings.Events(searchHint = "Search events")))
        },
        object : EventsManager {
            override fun observeEvent() = Observable.just<EventSnapshot>(snapshot)
            override fun openEvent(eventId: Long, updateRequired: Boolean) = Completable.complete()
        },
        emptyMap()
    ).apply { observeEventData() }

    private fun inflated(vararg attributes: Pair<Int, String>): TextView {
        val view = TextView(activity)
        activity.setContentView(view)
        // Each attribute's value is the name of a dynamic value, such as "eventColor" or
        // "appTheme", set under the app's own R.attr id.
        val attrs = Robolectric.buildAttributeSet().apply { attributes.forEach { (id, value) -> addAttribute(id, value) } }.build()
        manager.onViewCreated(view, attrs)
        return view
    }

    @Test
    fun eventColorAndStringsFollowTheEvent() {
        ShadowLooper.idleMainLooper()
        val view = inflated(R.attr.dynamicTextColor to "eventColor", R.attr.dynamicText to "eventsSearchHint")
        // The text is red from the event branding, not blue from the app colour given to the
        // manager.
        assertEquals(Color.RED, view.currentTextColor)
        assertEquals("Search events", view.text.toString())

        // Pushing green branding and idling recolours the view that was already bound, without
        // inflating it again.
        settings.onNext(EventSettings(EventSettings.Branding(color = Color.GREEN)))
        ShadowLooper.idleMainLooper()
        assertEquals(Color.GREEN, view.currentTextColor)
    }

    @Test
    fun appThemeAndCustomTransformer() {
        ShadowLooper.idleMainLooper()
        val background = inflated(R.attr.dynamicBackground to "appTheme")
        // The dark app theme gives the view a black ColorDrawable background.
        assertEquals(Color.BLACK, (background.background as ColorDrawable).color)

        // The event theme is dark, and the inverted-theme transformer named by class turns it into
        // white text.
        val inverted = inflated(
            R.attr.dynamicTextColor to "eventTheme",
            R.attr.dynamicTextColorTransformer to TransformerTextThemeInverted::class.java.name
        )
        assertEquals(Color.WHITE, inverted.currentTextColor)
    }
}
