package ie.calronia.api.models.responses.finacle

import com.google.gson.annotations.SerializedName

/**
 * Represents a lookup code within a Finacle system.
 *
 */
data class FinLookupCode(
        @SerializedName("codeType") val codeType: String,
        @SerializedName("cmCode") val cmCode: String,
        @SerializedName("codeDescription") val codeDescription: String
)
