/*
 * Tracks a device's favorites for syncing. created and deleted list them for an event and device.
 * updateCreated stores a server id and a time on a local row by id, and setDeleted flips the
 * soft-delete flag. The delete variants remove rows by server id, by event, entity and type, or by
 * local id.
 */
package com.allenex.syrefen.db.sqldelight

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter
import java.util.Date

public interface FavoriteQueries : Transacter {
  public fun favorites(eventId: Long, deviceId: String, entityId: Long, type: FavoriteType): Query<Favorite>

  /**
   * isDeleted is an argument, so the same query answers whether a live favorite or a soft-deleted
   * one exists.
   */
  public fun favoriteExists(eventId: Long, isDeleted: Boolean, deviceId: String, entityId: Long, type: FavoriteType): Query<Boolean>

  public fun <T: Any> created(eventId: Long, deviceId: String, mapper: (id: Long, serverId: String?, type: FavoriteType, eventId: Long, entityId: Long, deviceId: String, isDeleted: Boolean, updateTime: Date?) -> T) : Query<T>

  public fun <T: Any> deleted(eventId: Long, deviceId: String, mapper: (id: Long, serverId: String?, type: FavoriteType, eventId: Long, entityId: Long, deviceId: String, isDeleted: Boolean, updateTime: Date?) -> T) : Query<T>

  public fun insert(eventId: Long, deviceId: String, serverId: String?, entityId: Long, type: FavoriteType, isDeleted: Boolean, updateTime: Date?)

  public fun updateCreated(serverId: String?, updateTime: Date?, id: Long)

  public fun setDeleted(isDeleted: Boolean, id: Long)

  public fun deleteSynced(serverId: String?)

  public fun deleteNotSynced(eventId: Long, entityId: Long, type: FavoriteType)

  public fun delete(id: Long)
}
