/*
 * Describes a profile field group for one event and locale: a string id, a title, an optional icon
 * and a Long position. FieldValue.groupId holds the same kind of string id.
 */
package com.allenex.syrefen.db.sqldelight

/**
 * One profileFieldGroup row as the content update writes it.
 */
public interface GroupValue {
  public val id: String

  public val eventId: Long

  public val locale: String

  public val title: String

  public val icon: String?

  public val position: Long

  public data class Impl(
    override val id: String,
    override val eventId: Long,
    override val locale: String,
    override val title: String,
    override val icon: String?,
    override val position: Long
  ) : GroupValue
}
