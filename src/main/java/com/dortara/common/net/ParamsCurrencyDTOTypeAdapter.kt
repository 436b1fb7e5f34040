/*
 * Writes a ParamsCurrencyDTO to Gson's JsonWriter as a single object with the keys currency,
 * addressLayerList and derivationPath, in that fixed order.
 */
package com.dortara.common.net

import com.dortara.common.toJson
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class ParamsCurrencyDTOTypeAdapter : TypeAdapter<ParamsCurrencyDTO?>() {
    override fun write(out: JsonWriter?, value: ParamsCurrencyDTO?) {
        out?.beginObject()
        out?.apply {
            name("currency").value(value?.currency)
            // jsonValue embeds whatever toJson returns as raw JSON, not as a quoted string.
            name("addressLayerList").jsonValue(value?.addressLayerList.toJson())
            name("derivationPath").value(value?.derivationPath)
        }
        out?.endObject()
    }

    override fun read(reader: JsonReader?): ParamsCurrencyDTO? {
        return null
    }
}
