/*
 * Ties an attendee and a field id to a typed string value in one locale; Impl holds the five
 * columns as a plain value.
 */
package com.allenex.syrefen.db.sqldelight

public interface AttendeeTextValue {
  public val attendeeId: Long

  public val fieldId: String

  public val locale: String

  public val type: String

  public val value: String

  public data class Impl(
    override val attendeeId: Long,
    override val fieldId: String,
    override val locale: String,
    override val type: String,
    override val value: String
  ) : AttendeeTextValue
}
