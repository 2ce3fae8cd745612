package com.allenex.syrefen.api.common.entities

import android.graphics.Color
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * Gson adapter for colors sent as "#RRGGBB" / "#AARRGGBB" text or as an ARGB number.
 */
class ColorAdapter : TypeAdapter<Int>() {

    override fun write(out: JsonWriter, value: Int?) {
        if (value == null) out.nullValue() else out.value(String.format("#%08X", value))
    }

    override fun read(reader: JsonReader): Int? = when (reader.peek()) {
        JsonToken.NULL -> null.also { reader.nextNull() }
        JsonToken.NUMBER -> reader.nextLong().toInt()
        else -> Color.parseColor(reader.nextString())
    }
}
