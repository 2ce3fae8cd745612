/*
 * Kinds of favorite, stored by constant name, so renaming a constant breaks stored rows.
 */
package com.allenex.syrefen.db.sqldelight

public enum class FavoriteType {
  SESSION,
  ATTENDEE
}
