/*
 * Kinds of session, stored as a String through SessionAdapter.styleAdapter.
 */
package com.allenex.syrefen.db.sqldelight

public enum class SessionStyle {
  EVENT,
  REPORT,
  FILLER
}
