/*
 * Shows the event list with the real API and service modules over the stub server. The presenter
 * is built by hand with a router that records opened events and toasts. `titles` forces the
 * RecyclerView through measure and layout so its rows exist to be read. The tests check that the
 * search box filters by title and that the whole list returns once it is cleared. They also check
 * that a tap opens the event and that the event is found by id along with its public id.
 * Trampoline schedulers keep the loading synchronous, and they are reset together with Koin after
 * each test.
 */
package com.allenex.syrefen.multievent

import android.app.Activity
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.allenex.syrefen.api.apiModule
import com.allenex.syrefen.api.mobile.ClientConfig
import com.allenex.syrefen.multievent.data.EventInfo
import com.allenex.syrefen.multievent.ui.list.EventListItem
import com.allenex.syrefen.multievent.ui.list.EventListModel
import com.allenex.syrefen.multievent.ui.list.EventListPresenter
import com.allenex.syrefen.multievent.ui.list.EventListRouter
import com.allenex.syrefen.multievent.ui.list.EventListView
import com.allenex.syrefen.profile.ui.resetSchedulers
import com.allenex.syrefen.profile.ui.useTrampolineSchedulers
import com.allenex.syrefen.services.appServicesDataModule
import com.allenex.syrefen.services.appServicesModule
import com.allenex.syrefen.texts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.Koin
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class EventListTest {

    private lateinit var koin: Koin
    private val opened = mutableListOf<EventListItem>()
    private val toasts = mutableListOf<String?>()

    @Before
    fun setUp() {
        StubServer.start()
        useTrampolineSchedulers()
        // Used only for its application context in Koin.
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        koin = startKoin {
            androidContext(activity.application)
            properties(mapOf(
                "api.settings" to ClientConfig("https://api.example/", null), "api.url.time" to "https://time.example/",
                "app.publicId" to "YOUR_APP_PUBLIC_ID", "app.languages.supported" to arrayOf("en", "ru"),
                "app.languages.default" to "en", "app.languages.manual" to false))
            modules(listOf(apiModule, appServicesModule, appServicesDataModule, eventsModule))
        }.koin
    }

    @After
    fun tearDown() {
        stopKoin()
        resetSchedulers()
    }

    /**
     * A detached RecyclerView has no child rows until it is measured and laid out, so this is done
     * at 1000 by 1000 px before reading titles.
     */
    private fun titles(view: EventListView): List<String> {
        val list = view.findViewById<RecyclerView>(com.allenex.syrefen.multievent.R.id.eventListRecycler)
        list.measure(1000, 1000)
        list.layout(0, 0, 1000, 1000)
        return list.texts(com.allenex.syrefen.multievent.R.id.eventTitle)
    }

    @Test
    fun listShowsTheServersEventsAndSearchNarrowsThem() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val router = object : EventListRouter {
            override fun showToast(message: String?) { toasts += message }
            override fun openEvent(event: EventListItem) { opened += event }
        }
        val view = EventListView(activity).apply { presenter = EventListPresenter(activity, EventListModel(koin.get<EventInfo>()), router) }
        activity.setContentView(view)

        assertEquals(listOf("Kvalter Community Forum"), titles(view))

        val search = view.findViewById<EditText>(com.allenex.syrefen.multievent.R.id.eventListSearch)
        // A query matching no title leaves the list empty.
        search.setText("no such forum")
        assertEquals(emptyList<String>(), titles(view))
        search.setText("Kvalter")
        assertEquals(listOf("Kvalter Community Forum"), titles(view))
        // An empty query shows every event again.
        search.setText("")
        assertEquals(listOf("Kvalter Community Forum"), titles(view))

        // Taps the first row; the router must receive event 1001, and no toast may have been
        // shown.
        view.findViewById<RecyclerView>(com.allenex.syrefen.multievent.R.id.eventListRecycler).getChildAt(0).performClick()
        assertEquals(1001L, opened.single().id)
        assertEquals(emptyList<String?>(), toasts)
    }

    @Test
    fun anEventIsFoundByIdWithItsPublicId() {
        val events = koin.get<EventInfo>()
        assertEquals("kvalter2017", events.getEventPublicId(1001).blockingGet())
        // An unknown id gives an empty Maybe rather than an error.
        assertEquals(true, events.event(5).isEmpty.blockingGet())
    }
}
