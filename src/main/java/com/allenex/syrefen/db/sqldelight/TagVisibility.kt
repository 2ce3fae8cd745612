/*
 * Schedule visibility of a tag, stored as a String through TagAdapter.visibilityAdapter.
 */
package com.allenex.syrefen.db.sqldelight

public enum class TagVisibility {
  VISIBLE_IN_SCHEDULE,
  HIDDEN_IN_SCHEDULE
}
