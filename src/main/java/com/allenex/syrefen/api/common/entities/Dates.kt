package com.allenex.syrefen.api.common.entities

import com.google.gson.JsonParseException
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

private val patterns = listOf(
    "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
    "yyyy-MM-dd'T'HH:mm:ssXXX",
    "yyyy-MM-dd'T'HH:mm:ss.SSS",
    "yyyy-MM-dd'T'HH:mm:ss"
)

private fun format(pattern: String, utc: Boolean) = SimpleDateFormat(pattern, Locale.US).apply {
    if (utc) timeZone = TimeZone.getTimeZone("UTC")
}

/**
 * ISO 8601 text of the date, in UTC ("2020-03-01T09:30:00Z") or in the device's zone with its
 * offset, with or without milliseconds.
 */
fun Date.formatDate(utc: Boolean, withMillis: Boolean): String {
    val pattern = if (withMillis) "yyyy-MM-dd'T'HH:mm:ss.SSSXXX" else "yyyy-MM-dd'T'HH:mm:ssXXX"
    return format(pattern, utc).format(this)
}

/**
 * Reads an ISO 8601 date, with or without milliseconds and offset (no offset means UTC).
 */
fun parseDate(text: String): Date {
    for (pattern in patterns) {
        try {
            return format(pattern, true).parse(text) ?: continue
        } catch (e: ParseException) {
        }
    }
    throw JsonParseException("Unparseable date: \"$text\"")
}

/**
 * Gson adapter for dates sent as ISO 8601 text or as epoch milliseconds; written back as UTC text.
 */
class DateAdapter : TypeAdapter<Date>() {

    override fun write(out: JsonWriter, value: Date?) {
        if (value == null) out.nullValue() else out.value(value.formatDate(true, true))
    }

    override fun read(reader: JsonReader): Date? = when (reader.peek()) {
        JsonToken.NULL -> null.also { reader.nextNull() }
        JsonToken.NUMBER -> Date(reader.nextLong())
        else -> parseDate(reader.nextString())
    }
}
