/*
 * Checks three helpers with plain values and no database. chunkedForSqlite splits a list into
 * chunks, and the largest chunk it makes here is 990. joinKeys turns search words into quoted
 * prefix tokens joined by OR, dropping blank entries and a lone quote. The column adapters turn a
 * set of session settings into a number and a Date into an ISO-8601 UTC string, and back again.
 */
package com.allenex.syrefen.db.sqldelight

import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Date
import java.util.EnumSet

class DatabaseHelpersTest {
  @Test
  fun chunkedForSqliteStaysUnderTheBoundValueLimit() {
    // 2000 values split into two chunks of 990 and a remainder of 20. An empty list gives no
    // chunks at all.
    assertEquals(listOf(990, 990, 20), (1..2000).toList().chunkedForSqlite().map { it.size })
    assertEquals(emptyList<List<Int>>(), emptyList<Int>().chunkedForSqlite())
  }

  @Test
  fun joinKeysQuotesPrefixTokens() {
    // " lee " is trimmed to lee. The empty string and the lone quote give no token.
    assertEquals("\"ann*\" OR \"lee*\"", listOf("ann", " lee ", "", "\"").joinKeys())
  }

  @Test
  fun adaptersRoundTrip() {
    val settings = ColumnAdapters.sessionAdapter().advancedSettingsAdapter
    val both = EnumSet.of(SessionAdvancedSettings.ADVANCED_SETTINGS_ENABLED, SessionAdvancedSettings.QUESTIONS)
    // Both settings together encode to 3, and 2 decodes to QUESTIONS alone.
    assertEquals(3L, settings.encode(both))
    assertEquals(EnumSet.of(SessionAdvancedSettings.QUESTIONS), settings.decode(2L))
    val updateTime = ColumnAdapters.favoriteAdapter().updateTimeAdapter
    // Date(1500) is 1.5 s after the epoch, written with milliseconds and a Z suffix.
    assertEquals("1970-01-01T00:00:01.500Z", updateTime.encode(Date(1500)))
    assertEquals(Date(1500), updateTime.decode("1970-01-01T00:00:01.500Z"))
  }
}
