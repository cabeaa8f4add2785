/*
 * Holds a CMS page as a raw Gson JsonObject. The attached adapter lets Gson read and write the
 * page unchanged wherever it appears in a model.
 */
package lib.cms.model

import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.TypeAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

/** A CMS page as JSON; get(key) gives a member, JsonNull when absent. */
@JsonAdapter(CmsResponse.Adapter::class)
class CmsResponse(val json: JsonObject) {
    operator fun get(key: String): JsonElement = json.get(key) ?: JsonNull.INSTANCE

    class Adapter : TypeAdapter<CmsResponse>() {
        override fun write(out: JsonWriter, value: CmsResponse?) {
            out.jsonValue(value?.json?.toString())
        }

        /**
         * A page that is not a JSON object, such as an array or null, makes asJsonObject throw.
         */
        override fun read(reader: JsonReader): CmsResponse = CmsResponse(JsonParser.parseReader(reader).asJsonObject)
    }
}
