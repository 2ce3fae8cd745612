/*
 * Checks how API entities become database rows. An advertisement becomes a row only when it has an
 * image and dates, and an unknown action type falls back to DO_NOTHING. Location relations keep
 * the order of its location ids. MapMapper links each indoor map to the pins that have ids and
 * drops entries built without them. Locations without a name produce no row.
 */
package com.allenex.syrefen.dbmapping

import com.allenex.syrefen.api.content.entities.Advertisement
import com.allenex.syrefen.api.content.entities.IndoorMap
import com.allenex.syrefen.api.content.entities.IndoorMapInfo
import com.allenex.syrefen.api.content.entities.IndoorMapPin
import com.allenex.syrefen.api.content.entities.Location
import com.allenex.syrefen.db.sqldelight.AdvertisementGroupRelation
import com.allenex.syrefen.db.sqldelight.AdvertisementOnTapAction
import com.allenex.syrefen.db.sqldelight.IndoorMapToPin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.util.Date

class DbMappingTest {
  /**
   * Action type 99 is outside the known actions, and the location ids are given in the order 7,
   * then 3.
   */
  private val ad = Advertisement(id = 5, imageUrl = "a.png", startDate = Date(1), endDate = Date(2), actionType = 99,
      _locationIds = listOf(7, 3))

  @Test
  fun advertisementsNeedImageAndDatesAndFallBackOnUnknownAction() {
    // Without an image the advertisement maps to null rather than to a row.
    assertNull(ad.copy(imageUrl = null).toDbEntity(1, "en"))
    val row = ad.toDbEntity(1, "en")!!
    assertEquals(AdvertisementOnTapAction.DO_NOTHING, row.onTapAction)
    // After dropping the first relation (location 7 at order 0), the second is location 3 at order
    // 1.
    assertEquals(listOf(3L to 1L), ad.toLocationRelationDbEntities(1)!!.drop(1).map { it.locationId to it.locationOrder })
    assertEquals(listOf(AdvertisementGroupRelation.Impl(1, 5, 0)), ad.toGroupRelationDbEntities(1))
  }

  @Test
  fun indoorPlacesLinkEachMapToItsPins() {
    // Map 1 has one pin with id 5 and one built with no arguments. Map 2 is built with only an id.
    val maps = listOf(IndoorMap(id = 1, mapId = 10, _pins = listOf(IndoorMapPin(id = 5), IndoorMapPin())), IndoorMap(id = 2))
    val places = MapMapper.toIndoorPlaces(9, "en", maps)
    assertEquals(listOf(1L), places.maps.map { it.serverId })
    // Only the pin with id 5 is linked to map 1, and the pin without an id is left out.
    assertEquals(listOf(IndoorMapToPin.Impl(9, 1, 5)), places.pins)
    val images = listOf(IndoorMapInfo(id = 10, _pins = listOf(IndoorMapPin(id = 5), IndoorMapPin())), IndoorMapInfo())
    // Only one pin row comes back, with map id 10. The pin without an id and the IndoorMapInfo
    // built with no arguments add nothing.
    assertEquals(listOf(10L), MapMapper.toIndoorPins(images, 9, "en").map { it.mapId })
  }

  @Test
  fun locationsWithoutNameAreDropped() {
    val rows = listOf(Location(id = 1, name = "Hall"), Location(id = 2)).asDbEntities(9, "en")
    assertEquals(listOf(1L), rows.map { it.serverId })
  }
}
