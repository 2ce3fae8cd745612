/*
 * Attendee roles, stored by constant name, so renaming a constant leaves stored rows that no
 * longer decode.
 */
package com.allenex.syrefen.db.sqldelight

public enum class AttendeeRole {
  ATTENDEE,
  SPEAKER
}
