/*
 * Fills the maps database through the same update tasks the content update uses, then reads it
 * back through the map models and view factories. store builds one UpdateRequest for event 4 in
 * "en" and runs a fixed sequence of writes. First come event content, content info, making "en"
 * current, settings with one map component and three locations. After them come the global map,
 * the indoor images and the floors. The tests check the pager's tabs, indoor pins placed in metres
 * from the image centre, and which view and pin a session location gets.
 */
package com.allenex.syrefen.maps

import android.view.ContextThemeWrapper
import com.allenex.syrefen.api.content.entities.EventSettings
import com.allenex.syrefen.api.content.entities.GlobalMap
import com.allenex.syrefen.api.content.entities.GlobalMapPin
import com.allenex.syrefen.api.content.entities.IndoorMap
import com.allenex.syrefen.api.content.entities.IndoorMapInfo
import com.allenex.syrefen.api.content.entities.IndoorMapPin
import com.allenex.syrefen.api.content.entities.Location
import com.allenex.syrefen.api.content.entities.MapComponent
import com.allenex.syrefen.dbmapping.asDbEntities
import com.allenex.syrefen.events.ContentInfo
import com.allenex.syrefen.events.EventSettingsRepository
import com.allenex.syrefen.events.data.ContentInfoKey
import com.allenex.syrefen.events.eventServicesModule
import com.allenex.syrefen.maps.data.LocationsData
import com.allenex.syrefen.maps.data.MapData
import com.allenex.syrefen.maps.data.MapLocationDetails
import com.allenex.syrefen.maps.data.MapRepository
import com.allenex.syrefen.maps.ui.global.GlobalMapModel
import com.allenex.syrefen.maps.ui.global.GlobalMapPresenter
import com.allenex.syrefen.maps.ui.global.GlobalMapTab
import com.allenex.syrefen.maps.ui.indoor.IndoorMapModel
import com.allenex.syrefen.maps.ui.indoor.IndoorMapTab
import com.allenex.syrefen.maps.ui.location.LocationGlobalMapModel
import com.allenex.syrefen.maps.ui.location.LocationGoogleMapView
import com.allenex.syrefen.maps.ui.location.LocationIndoorMapImageModel
import com.allenex.syrefen.maps.ui.location.LocationIndoorMapPinModel
import com.allenex.syrefen.maps.ui.location.LocationIndoorMapView
import com.allenex.syrefen.maps.ui.location.LocationViewFactory
import com.allenex.syrefen.maps.ui.pager.MapPagerModel
import com.allenex.syrefen.maps.ui.pager.MapPagerViewFactory
import com.allenex.syrefen.maps.ui.pager.MapRouter
import com.allenex.syrefen.ui.common.widget.NavigationPresenter
import com.google.android.material.tabs.TabLayout
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper
import android.app.Activity
import io.reactivex.Observable
import com.allenex.syrefen.services.databaseModule
import com.allenex.syrefen.services.update.UpdateRequest
import com.allenex.syrefen.services.update.reader.IndoorMapsRead
import com.allenex.syrefen.services.update.reader.ReadMapInfoOperation
import com.allenex.syrefen.services.update.reader.ReadMapOperation
import com.allenex.syrefen.services.update.tasks.contentInfoUpdate
import com.allenex.syrefen.services.update.tasks.indoorMapUpdates
import com.allenex.syrefen.services.update.tasks.mapUpdates
import com.allenex.syrefen.services.update.tasks.placeUpdates
import com.allenex.syrefen.services.update.tasks.eventContentUpdate
import com.allenex.syrefen.services.update.tasks.saveEventSettings
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.SphericalUtil
import io.reactivex.Completable
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * The maps as the content update stores them: the map pager's tabs, an indoor map with its pins
 * placed, and a session's location on an indoor or the global map.
 */
@RunWith(RobolectricTestRunner::class)
class MapsTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Each test instance starts Koin with the maps module on its own database, and tearDown stops
     * it.
     */
    private val koin = startKoin {
        androidContext(context)
        properties(mapOf("core.db.name" to "core-maps.db"))
        modules(listOf(databaseModule, eventServicesModule, mapsModule))
    }.koin
    /**
     * The event id every write and model in this class uses.
     */
    private val e = 4L
    /**
     * The router does nothing; the tests check models and views, not navigation.
     */
    private val router = object : MapRouter {
        override fun openTab(id: Long) = Unit
        override fun openLocation(location: LatLng, name: String?) = Unit
        override fun navigateToMenu() = Unit
    }

    /**
     * Completable.concat subscribes each step only after the one before completes. The map, indoor
     * image and floor updates are appended to the same list, so they run after the settings and
     * locations exist.
     */
    private fun store(map: MapComponent.MapSettings) {
        val request = UpdateRequest(e, "en", "https://files.example/4/en/", "en", Date(1000),
            EventSettings(_components = listOf(MapComponent(id = "map", settings = MapComponent.Settings(map)))))
        val maps = koin.get<MapRepository>()
        val global = GlobalMap("google", listOf(GlobalMapPin(1, 55.7903, 49.1347, "Venue"), GlobalMapPin(2, 55.7887, 49.1221, "Hotel")))
        // Image 10 is 1200 x 800 with pins at pixels (300, 200) and (900, 260). Image 20 is 600 x
        // 400 with one pin at (600, 400).
        val images = listOf(
            IndoorMapInfo(10, "https://files.example/f1.png", 1200, 800, listOf(IndoorMapPin(101, 300, 200, "Main hall"), IndoorMapPin(102, 900, 260, "Room A"))),
            IndoorMapInfo(20, "https://files.example/f2.png", 600, 400, listOf(IndoorMapPin(201, 600, 400, "Workshop"))))
        // Floor 1 shows image 10 and Floor 2 shows image 20.
        val floors = listOf(IndoorMap(1, 10, "Floor 1"), IndoorMap(2, 20, "Floor 2"))
        Completable.concat(listOf(
            eventContentUpdate(request, koin.get<ContentInfo>()),
            contentInfoUpdate(request, koin.get<ContentInfo>()),
            koin.get<ContentInfo>().update(ContentInfoKey(e, "en")),
            saveEventSettings(request, koin.get<EventSettingsRepository>()),
            koin.get<LocationsData>().insertLocations(listOf(
                Location(1, "Main hall", 1, 10, 101), Location(2, "Entrance", 2, null, 1), Location(3, "Lobby", 3, 20, null)
            ).asDbEntities(e, "en"))
        ) + mapUpdates(request, ReadMapOperation.Data.Map(global), maps)
            + indoorMapUpdates(request, ReadMapInfoOperation.Data.Maps(images), maps)
            + placeUpdates(request, IndoorMapsRead.Data.Maps(floors), maps)
        ).blockingAwait()
    }

    @After
    fun tearDown() = stopKoin()

    @Test
    fun mapScreenListsTheGlobalMapAndIndoorMapsAsTabs() = runBlocking {
        store(MapComponent.MapSettings(title = "Venue plans", globalMap = true, indoorMap = true))
        // first() takes the pager model's first list of pages.
        val tabs = MapPagerModel(e, "map", router).pages.first()
        assertEquals(listOf(GlobalMapTab(e, "map", router), IndoorMapTab(e, "map", router)), tabs)
        // The global tab is titled "Map"; the indoor tab takes the map settings' title "Venue
        // plans".
        assertEquals(listOf("Map", "Venue plans"), tabs.map { it.createTitle(context).value().first() })
        // MapKey's factory builds the pager over that model; shown, it has the two tabs.
        val pager = koin.get<MapPagerViewFactory>().createView(context, e, "map", router, NavigationPresenter(context, Observable.never()))
        // Tabs appear only once the pager is attached to a running activity. The loop below idles
        // the main looper in 10 ms steps, for at most 5 seconds, until both tabs exist.
        Robolectric.buildActivity(Activity::class.java).setup().get().setContentView(pager)
        val strip = pager.findViewById<TabLayout>(com.syrefen.pager.R.id.pager_view_tabs)
        val until = System.currentTimeMillis() + 5000
        while (strip.tabCount < 2 && System.currentTimeMillis() < until) ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS)
        assertEquals(2, strip.tabCount)
    }

    @Test
    fun indoorMapShowsItsImageWithItsPinsPlaced() {
        store(MapComponent.MapSettings(indoorMap = true))
        val model = IndoorMapModel(e)
        // The timeout makes blockingFirst fail after 5 seconds instead of hanging when nothing is
        // emitted.
        val floors = model.observeMaps().timeout(5, TimeUnit.SECONDS).blockingFirst()
        assertEquals(listOf("Floor 1" to "https://files.example/f1.png", "Floor 2" to "https://files.example/f2.png"),
            floors.map { it.name to it.imageUrl })
        // With nothing chosen, the first floor is the selected map.
        assertEquals(floors[0], model.observeSelectedMap().timeout(5, TimeUnit.SECONDS).blockingFirst())

        // The 1200 x 800 image lies centred on the model's centre, a metre a pixel.
        val pins = model.observePins().timeout(5, TimeUnit.SECONDS).blockingFirst()
        assertEquals(listOf("Main hall", "Room A"), pins.map { it.title })
        // Main hall's pin at (300, 200) lies 300 px left of and 200 px above the centre (600,
        // 400). That gives 200 m north and -300 m east.
        assertOffset(200.0, -300.0, pins[0].position)
        // Location 1 (Main hall) is the one linked to pin 101.
        assertEquals(1L, pins[0].locationId)

        model.selectMap(floors[1])
        val second = model.observePins().timeout(5, TimeUnit.SECONDS).blockingFirst()
        assertEquals(listOf("Workshop"), second.map { it.title })
        // Workshop's pin at (600, 400) on the 600 x 400 image lies 300 px right of and 200 px
        // below the centre (300, 200). That gives -200 m north and 300 m east.
        assertOffset(-200.0, 300.0, second[0].position)
    }

    @Test
    fun sessionLocationOpensTheIndoorMapAtItsPinOrTheGlobalMapAtItsCoordinates() {
        store(MapComponent.MapSettings(globalMap = true, indoorMap = true))
        // Built from pin 101 alone, the model finds image 10 and names the map after the location,
        // not the floor.
        val indoor = LocationIndoorMapPinModel(e, 101, "Main hall")
        val image = indoor.observeSelectedMap().timeout(5, TimeUnit.SECONDS).blockingFirst()
        assertEquals(Triple("Main hall", "https://files.example/f1.png", 1200 to 800), Triple(image.name, image.imageUrl, image.width to image.height))
        val pin = indoor.observePins().timeout(5, TimeUnit.SECONDS).blockingFirst().single()
        assertOffset(200.0, -300.0, pin.position)

        // Global pin 1 is Venue's position. The location linked to it is Entrance, id 2.
        val global = LocationGlobalMapModel(e, 1).observePins().timeout(5, TimeUnit.SECONDS).blockingFirst().single()
        assertEquals(LatLng(55.7903, 49.1347) to 2L, global.position to global.locationId)

        // The map tab shows every global pin within its camera bounds.
        val all = GlobalMapModel(e).observePins().timeout(5, TimeUnit.SECONDS).blockingFirst()
        // bounds is computed from all the pins and must contain each of them.
        val bounds = GlobalMapPresenter.bounds(all)
        assertTrue(all.size == 2 && all.all { bounds.contains(it.position) })

        // LocationMapKey gives the view the map theme.
        val themed = ContextThemeWrapper(context, R.style.Theme_Syrefen_Map)
        val factory = koin.get<LocationViewFactory>()
        // With map data for image 10 the factory gives the indoor view; with no map data it gives
        // the Google map view.
        assertTrue(factory.createView(themed, e, "Main hall", MapData(10), MapLocationDetails(101), router) is LocationIndoorMapView)
        assertTrue(factory.createView(themed, e, "Entrance", null, MapLocationDetails(1), router) is LocationGoogleMapView)
    }

    @Test
    fun locationWithoutCoordinatesShowsNoPin() {
        store(MapComponent.MapSettings(globalMap = true, indoorMap = true))
        // An image with no pin: the image alone.
        val lobby = LocationIndoorMapImageModel(e, 20, "Lobby")
        // Lobby's image 20 still loads at its 600 px width although the location has no pin.
        assertEquals(600, lobby.observeSelectedMap().timeout(5, TimeUnit.SECONDS).blockingFirst().width)
        assertEquals(emptyList<Any>(), lobby.observePins().blockingFirst())
        // A pin the global map does not hold: nothing to place.
        LocationGlobalMapModel(e, 99).observePins().test().awaitDone(1, TimeUnit.SECONDS).assertNoValues().assertNoErrors()
    }

    /**
     * Converts a position into signed metres from (0, 0). The distance along the meridian to the
     * latitude gives north, the distance along the equator to the longitude gives east, and signum
     * restores the direction. Half a metre of difference is allowed.
     */
    private fun assertOffset(north: Double, east: Double, position: LatLng) {
        val origin = LatLng(0.0, 0.0)
        assertEquals(north, Math.signum(position.latitude) * SphericalUtil.computeDistanceBetween(origin, LatLng(position.latitude, 0.0)), 0.5)
        assertEquals(east, Math.signum(position.longitude) * SphericalUtil.computeDistanceBetween(origin, LatLng(0.0, position.longitude)), 0.5)
    }
}
