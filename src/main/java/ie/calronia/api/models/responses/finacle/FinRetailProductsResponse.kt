/*
 * Gson-deserialized retail product list plus currency symbol; either field stays null when the
 * JSON omits it.
 */
package ie.calronia.api.models.responses.finacle

import com.google.gson.annotations.SerializedName
import ie.calronia.api.models.general.finacle.FinProductDetail

data class FinRetailProductsResponse(
    @SerializedName("productCurrencySymbol")
    val productCurrencySymbol: String?,
    @SerializedName("allProducts")
    val products: List<FinProductDetail>?
)
