/*
 * Gson adapter that reads a JSON value as a Long and writes numbers back unchanged, giving null
 * for JSON null or for text Long cannot parse.
 */
package com.dortara.common

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class NumberTypeAdapter : TypeAdapter<Number>() {

    override fun read(reader: JsonReader): Number? {
        if (reader.peek() === JsonToken.NULL) {
            reader.nextNull()
            return null
        }

        // nextString accepts numeric and string tokens alike, so 12 and "12" both give 12L, while
        // 1.5 fails Long.valueOf and becomes null.
        val value: String = reader.nextString()
        return try {
            java.lang.Long.valueOf(value)
        } catch (e: NumberFormatException) {
            null
        }
    }

    override fun write(writer: JsonWriter, value: Number?) {
        if (value == null) {
            writer.nullValue()
            return
        }

        writer.value(value)
    }
}
