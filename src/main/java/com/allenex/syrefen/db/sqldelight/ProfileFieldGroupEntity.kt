/*
 * Holds a profile field group as an id, a title and an optional icon, implemented by the Row data
 * class.
 */
package com.allenex.syrefen.db.sqldelight

public interface ProfileFieldGroupEntity {
  public val id: String

  public val title: String

  public val icon: String?

  public data class Row(
    override val id: String,
    override val title: String,
    override val icon: String?
  ) : ProfileFieldGroupEntity
}
