/*
 * Reads indoor map image info for an event and content locale: all maps, or one map found by pin
 * or by map id. It also saves this info and clears it.
 */
package com.allenex.syrefen.db.sqldelight

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

public interface IndoorMapInfoQueries : Transacter {
  public fun <T: Any> indoorMapsInfos(eventId: Long, contentLocale: String, mapper: (serverId: Long, eventId: Long, contentLocale: String, imagePath: String?, width: Int, height: Int) -> T) : Query<T>

  /**
   * This lookup and mapInfoByMapId both take a parameter named serverId, but they find the map by
   * different keys, so pass the id the chosen query expects.
   */
  public fun <T: Any> mapInfoByPin(serverId: Long, eventId: Long, contentLocale: String, mapper: (serverId: Long, eventId: Long, contentLocale: String, imagePath: String?, width: Int, height: Int) -> T) : Query<T>

  public fun <T: Any> mapInfoByMapId(serverId: Long, eventId: Long, contentLocale: String, mapper: (serverId: Long, eventId: Long, contentLocale: String, imagePath: String?, width: Int, height: Int) -> T) : Query<T>

  public fun save(indoorMapInfo: IndoorMapEntity)

  public fun deleteAll(eventId: Long, contentLocale: String)
}
