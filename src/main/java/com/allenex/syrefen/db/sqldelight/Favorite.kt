/*
 * One favorite of a device: a local id, a server id that may still be null, the entity and its
 * type, a soft-delete flag, and a nullable update time.
 */
package com.allenex.syrefen.db.sqldelight

import com.squareup.sqldelight.ColumnAdapter
import java.util.Date

public interface Favorite {
  public val id: Long

  public val serverId: String?

  public val type: FavoriteType

  public val eventId: Long

  public val entityId: Long

  public val deviceId: String

  public val isDeleted: Boolean

  public val updateTime: Date?

  public data class Impl(
    override val id: Long,
    override val serverId: String?,
    override val type: FavoriteType,
    override val eventId: Long,
    override val entityId: Long,
    override val deviceId: String,
    override val isDeleted: Boolean,
    override val updateTime: Date?
  ) : Favorite

  /**
   * type is stored by enum name and updateTime as UTC ISO text, as IsoDateAdapter writes it. A
   * null updateTime stays null without going through the adapter.
   */
  public class FavoriteAdapter(
    public val typeAdapter: ColumnAdapter<FavoriteType, String>,
    public val updateTimeAdapter: ColumnAdapter<Date, String>
  )
}
