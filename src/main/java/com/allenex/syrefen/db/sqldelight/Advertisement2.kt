/*
 * Advertisement row model in the generated SQLDelight form. The interface gives the columns, Impl
 * carries one row's values, and AdvertisementAdapter holds the column adapters that turn dates,
 * colors and the two enums to and from stored Long and String values.
 */
package com.allenex.syrefen.db.sqldelight

import com.allenex.syrefen.Color
import com.squareup.sqldelight.ColumnAdapter
import java.util.Date

public interface Advertisement2 {
  public val id: String

  public val serverId: Long

  public val eventId: Long

  /**
   * Rows belong to one event and one locale; AdvertisementQueries.deleteAll clears one such pair.
   */
  public val contentLocale: String

  public val title: String

  public val startDate: Date

  public val endDate: Date

  public val image: String?

  public val thumbnail: String?

  public val shouldShowTitle: Boolean

  public val titleColor: Color?

  public val onTapAction: AdvertisementOnTapAction

  public val logo: String?

  public val site: String?

  public val backgroundStyle: AdvertisementBackgroundStyle

  /**
   * startColor and endColor are nullable and read as Color through their own adapters.
   */
  public val startColor: Color?

  public val endColor: Color?

  public data class Impl(
    override val id: String,
    override val serverId: Long,
    override val eventId: Long,
    override val contentLocale: String,
    override val title: String,
    override val startDate: Date,
    override val endDate: Date,
    override val image: String?,
    override val thumbnail: String?,
    override val shouldShowTitle: Boolean,
    override val titleColor: Color?,
    override val onTapAction: AdvertisementOnTapAction,
    override val logo: String?,
    override val site: String?,
    override val backgroundStyle: AdvertisementBackgroundStyle,
    override val startColor: Color?,
    override val endColor: Color?
  ) : Advertisement2

  /**
   * Each adapter maps one non-primitive column, and its type parameters fix the stored form, such
   * as dates as Long and the enums as String.
   */
  public class AdvertisementAdapter(
    public val startDateAdapter: ColumnAdapter<Date, Long>,
    public val endDateAdapter: ColumnAdapter<Date, Long>,
    public val titleColorAdapter: ColumnAdapter<Color, Long>,
    public val onTapActionAdapter: ColumnAdapter<AdvertisementOnTapAction, String>,
    public val backgroundStyleAdapter: ColumnAdapter<AdvertisementBackgroundStyle, String>,
    public val startColorAdapter: ColumnAdapter<Color, Long>,
    public val endColorAdapter: ColumnAdapter<Color, Long>
  )
}
