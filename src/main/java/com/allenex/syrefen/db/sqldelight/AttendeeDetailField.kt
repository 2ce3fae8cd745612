/*
 * Describes one attendee detail field by its string id, the group it sits in, its type and its
 * label; AttendeeDetailsFieldRow is the plain value holding those four columns.
 */
package com.allenex.syrefen.db.sqldelight

public interface AttendeeDetailField {
  public val id: String

  public val groupId: String

  public val type: String

  public val label: String

  public data class AttendeeDetailsFieldRow(
    override val id: String,
    override val groupId: String,
    override val type: String,
    override val label: String
  ) : AttendeeDetailField
}
