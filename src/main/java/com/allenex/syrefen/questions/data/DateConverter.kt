package com.allenex.syrefen.questions.data

import androidx.room.TypeConverter
import java.util.Date

/**
 * Stores dates as milliseconds since the epoch.
 */
class DateConverter {
    @TypeConverter
    fun toDate(value: Long?): Date? = value?.let { Date(it) }

    @TypeConverter
    fun fromDate(date: Date?): Long? = date?.time
}
