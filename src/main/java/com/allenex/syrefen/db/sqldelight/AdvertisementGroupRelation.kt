/*
 * One link row tying an advertisement, by its ID, to a group within an event.
 */
package com.allenex.syrefen.db.sqldelight

public interface AdvertisementGroupRelation {
  public val eventId: Long

  public val advertisementId: Long

  public val groupId: Long

  public data class Impl(
    override val eventId: Long,
    override val advertisementId: Long,
    override val groupId: Long
  ) : AdvertisementGroupRelation
}
