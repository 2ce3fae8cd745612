package com.allenex.syrefen.db.sqldelight

/**
 * Flags of a session, stored together as one bit mask by EnumSetAdapter.
 */
public enum class SessionAdvancedSettings {
  ADVANCED_SETTINGS_ENABLED,
  QUESTIONS
}
