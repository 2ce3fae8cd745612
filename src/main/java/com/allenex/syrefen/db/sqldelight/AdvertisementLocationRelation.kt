/*
 * One placement row: an advertisement at a location within an event, with locationOrder giving its
 * place in that location's order.
 */
package com.allenex.syrefen.db.sqldelight

public interface AdvertisementLocationRelation {
  public val eventId: Long

  public val advertisementId: Long

  public val locationId: Long

  public val locationOrder: Long

  public data class Impl(
    override val eventId: Long,
    override val advertisementId: Long,
    override val locationId: Long,
    override val locationOrder: Long
  ) : AdvertisementLocationRelation
}
