/*
 * Describes one stored session, together with the adapters that turn its non-primitive fields into
 * column values. Each of the four dates maps to a Long, style maps to a String, and the
 * advancedSettings set maps to one Long. Impl carries the values, and SessionAdapter groups the
 * adapters a database needs in order to read and write these columns.
 */
package com.allenex.syrefen.db.sqldelight

import com.squareup.sqldelight.ColumnAdapter
import java.util.Date
import java.util.EnumSet

public interface Session2 {
  public val id: String

  public val serverId: Long

  public val eventId: Long

  public val contentLocale: String

  public val title: String

  public val startDate: Date

  /**
   * Each date exists in a local and a UTC form, and each form has its own adapter in
   * SessionAdapter.
   */
  public val startDateUtc: Date

  public val endDate: Date

  public val endDateUtc: Date

  public val icon: String?

  public val thumbnail: String?

  public val image: String?

  public val description: String?

  public val style: SessionStyle

  /**
   * Kept as an EnumSet in memory and written as one Long column through advancedSettingsAdapter.
   */
  public val advancedSettings: EnumSet<SessionAdvancedSettings>

  public data class Impl(
    override val id: String,
    override val serverId: Long,
    override val eventId: Long,
    override val contentLocale: String,
    override val title: String,
    override val startDate: Date,
    override val startDateUtc: Date,
    override val endDate: Date,
    override val endDateUtc: Date,
    override val icon: String?,
    override val thumbnail: String?,
    override val image: String?,
    override val description: String?,
    override val style: SessionStyle,
    override val advancedSettings: EnumSet<SessionAdvancedSettings>
  ) : Session2

  public class SessionAdapter(
    public val startDateAdapter: ColumnAdapter<Date, Long>,
    public val startDateUtcAdapter: ColumnAdapter<Date, Long>,
    public val endDateAdapter: ColumnAdapter<Date, Long>,
    public val endDateUtcAdapter: ColumnAdapter<Date, Long>,
    public val styleAdapter: ColumnAdapter<SessionStyle, String>,
    public val advancedSettingsAdapter: ColumnAdapter<EnumSet<SessionAdvancedSettings>, Long>
  )
}
