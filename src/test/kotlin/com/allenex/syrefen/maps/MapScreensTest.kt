/*
 * Starts the whole application through AppRun, signs in and drives the map screens with taps. Each
 * wait polls a condition on the screen key or the view tree instead of sleeping. Each test reaches
 * a map from the menu or from a session, then reads the GoogleMap behind the shown view to check
 * its markers, ground overlays and camera. Screenshots are written under target.
 */
package com.allenex.syrefen.maps

import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.allenex.syrefen.AppRun
import com.allenex.syrefen.all
import com.allenex.syrefen.maps.ui.global.GlobalMapView
import com.allenex.syrefen.maps.ui.indoor.IndoorMapLayout
import com.allenex.syrefen.ui.LocationMapKey
import com.allenex.syrefen.ui.MapKey
import com.allenex.syrefen.schedule.ui.list.Sessions
import com.allenex.syrefen.ui.sessions.SessionKey
import com.allenex.syrefen.ui.sessions.SessionsKey
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The event's maps from the menu, against the stand-in server's maps: the global map's pins, the
 * indoor maps and their floors, a pin's sessions, and a session's location on its map.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = com.allenex.syrefen.SyrefenApplication::class, qualifiers = "w360dp-h720dp")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MapScreensTest {

    /**
     * Stops the Koin container after each test so the next AppRun can start its own.
     */
    @After
    fun tearDown() = stopKoin()

    @Test
    fun mapsShowTheGlobalPinsAndTheIndoorFloorsOneAtATime() {
        val run = AppRun().start().signIn()
        run.tap("Maps")
        run.waitFor("the maps") { run.top() is MapKey && run.shown<GlobalMapView>() != null }
        val global = run.map(run.shown<GlobalMapView>()!!)
        // The pins arrive as Venue then Hotel, and the destructuring below relies on that order.
        run.waitFor("the server's pins") { global.markers.map { it.title } == listOf("Venue", "Hotel") }
        // The camera shows both pins.
        val (venue, hotel) = global.markers.map { it.position }
        // The range hotel..venue is only non-empty if Hotel lies south of Venue. A zoom above 10
        // shows the camera framed the pins instead of the whole world.
        assertTrue(global.cameraPosition.target.latitude in hotel.latitude..venue.latitude && global.cameraPosition.zoom > 10)
        run.screenshot(File("target/maps-global.png"))

        run.tap("Venue")
        run.waitFor("the indoor map") { run.shown<IndoorMapLayout>() != null && "Floor 1" in run.texts() }
        val indoor = run.map(run.shown<IndoorMapLayout>()!!)
        // One ground overlay for the floor's image and one marker per pin.
        run.waitFor("the first floor's image and pins") { indoor.groundOverlays.size == 1 && indoor.markers.size == 2 }
        assertEquals(listOf("Main hall", "Room A"), indoor.markers.map { it.title })
        // This first floor's bitmap is kept to compare with the second floor's image.
        val first = indoor.groundOverlays.single().image.bitmap!!
        run.screenshot(File("target/maps-indoor.png"))

        // The selector lists the floors; the second one replaces the image and the pins.
        run.click(run.activity.findViewById(R.id.indoorMapSelector))
        // The floor list opens in a popup window; its single ListView is found in the popup's
        // content.
        val floors = shadowOf(run.activity.application).latestPopupWindow.contentView.all().filterIsInstance<ListView>().single()
        // The row is found by its label, so the test does not depend on the adapter's order.
        val second = (0 until floors.adapter.count).single { floors.adapter.getItem(it).toString() == "Floor 2" }
        floors.performItemClick(null, second, floors.adapter.getItemId(second))
        run.waitFor("the second floor") { "Floor 2" in run.texts() && indoor.markers.map { it.title } == listOf("Workshop room") }
        run.waitFor("the second floor's image") { indoor.groundOverlays.size == 1 }
        // A different top-left pixel shows the overlay's bitmap was replaced, not just re-added.
        assertNotEquals(first.getPixel(0, 0), indoor.groundOverlays.single().image.bitmap!!.getPixel(0, 0))
    }

    @Test
    fun aPinsInfoWindowOpensItsLocationsSessions() {
        val run = AppRun().start().signIn()
        run.tap("Maps")
        run.waitFor("the maps") { run.top() is MapKey && "Venue" in run.texts() }
        // The event id is read from the screen key so the expected SessionsKey matches it.
        val event = (run.top() as MapKey).eventId
        run.tap("Venue")
        run.waitFor("the indoor map") { run.shown<IndoorMapLayout>() != null }
        val indoor = run.map(run.shown<IndoorMapLayout>()!!)
        run.waitFor("the first floor's pins") { indoor.markers.size == 2 }

        // A tap on the pin centres it and opens its info window; a tap on that lists the location's sessions.
        val hall = indoor.markers.first { it.title == "Main hall" }
        indoor.clickMarker(hall)
        assertTrue(hall.isInfoWindowShown && indoor.cameraPosition.target == hall.position)
        indoor.clickInfoWindow(hall)
        // Location id 1 with type LOCATION means the list is the sessions at the Main hall.
        run.waitFor("the hall's sessions") { run.top() == SessionsKey(event, 1, Sessions.Type.LOCATION) }
    }

    @Test
    fun aSessionsLocationOpensTheMapCentredOnItsPin() {
        val run = AppRun().start().signIn()
        run.tap("Schedule")
        run.waitFor("the tags offered") { "Skip" in run.texts() }
        run.tap("Skip")
        run.waitFor("the schedule") { run.texts().any { "Opening keynote" in it } }
        // The title's TextView need not be clickable itself, so this climbs its parents to the
        // first clickable view and clicks that.
        run.click(run.shown<TextView> { "Opening keynote" in it.text }!!.let { v -> generateSequence<View>(v) { it.parent as? View }.first { it.isClickable } })
        run.waitFor("the session's location") { run.top() is SessionKey && "Main hall" in run.texts() }
        run.tap("Main hall")

        run.waitFor("the hall's map") { run.top() is LocationMapKey && run.shown<IndoorMapLayout>() != null }
        val map = run.map(run.shown<IndoorMapLayout>()!!)
        run.waitFor("the hall's pin") { map.markers.size == 1 && map.groundOverlays.size == 1 }
        run.screenshot(File("target/maps-location.png"))
        assertEquals("Main hall", map.markers.single().title)
        // Opening a location centres the camera exactly on its pin.
        assertEquals(map.markers.single().position, map.cameraPosition.target)
    }

    /**
     * isShown skips views that are hidden or have hidden parents, so the first match is the one on
     * screen.
     */
    private inline fun <reified T : View> AppRun.shown(crossinline which: (T) -> Boolean = { true }): T? =
        activity.window.decorView.all().filterIsInstance<T>().firstOrNull { it.isShown && which(it) }

    /** The map [view]'s MapView gives its callers. */
    private fun AppRun.map(view: View): GoogleMap {
        // getMapAsync hands over the map in a callback, so the map is captured here and waitFor
        // holds until it arrives. single() fails if the view holds no MapView or several.
        var map: GoogleMap? = null
        view.all().filterIsInstance<MapView>().single().getMapAsync { map = it }
        waitFor("the map") { map != null }
        return map!!
    }
}
