/*
 * Records the content date of one event and content locale. The adapter bundle stores contentDate
 * through a ColumnAdapter to Long, which ColumnAdapters fills with epoch milliseconds.
 */
package com.allenex.syrefen.db.sqldelight

import com.squareup.sqldelight.ColumnAdapter
import java.util.Date

public interface ContentVersion {
  public val eventId: Long

  public val contentLocale: String

  public val contentDate: Date

  public data class Impl(
    override val eventId: Long,
    override val contentLocale: String,
    override val contentDate: Date
  ) : ContentVersion

  public class ContentVersionAdapter(
    public val contentDateAdapter: ColumnAdapter<Date, Long>
  )
}
