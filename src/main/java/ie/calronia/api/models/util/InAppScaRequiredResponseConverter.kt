package ie.calronia.api.models.util

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.ResponseBody

/** Reads the body of a 401 that asks for strong customer authentication; throws if it is not a JSON object. */
object InAppScaRequiredResponseConverter {
    fun errorBodyToResponseModel(body: ResponseBody?): JsonObject =
        JsonParser.parseString(body!!.string()).asJsonObject
}
