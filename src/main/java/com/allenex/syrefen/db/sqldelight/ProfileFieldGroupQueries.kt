/*
 * Reads, saves and deletes profile field groups for an event id and locale; as a Transacter, its
 * calls can be grouped in one transaction.
 */
package com.allenex.syrefen.db.sqldelight

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

public interface ProfileFieldGroupQueries : Transacter {
  public fun profileFieldGroups(eventId: Long, locale: String): Query<ProfileFieldGroupEntity>

  public fun save(profileFieldGroup: GroupValue)

  public fun delete(eventId: Long, locale: String)
}
