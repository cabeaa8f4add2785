/*
 * Carries product details that Gson fills from JSON, with each field bound to the key of the same
 * name. Every field is nullable, so a missing key leaves null.
 */
package ie.calronia.api.models.general.finacle

import com.google.gson.annotations.SerializedName

data class FinProductDetail(
    @SerializedName("productCategory")
    val productCategory: String?,
    @SerializedName("productSubcategory")
    val productSubcategory: String?,
    @SerializedName("productCategoryId")
    val productCategoryId: String?,
    @SerializedName("productCode")
    val productCode: String?,
    @SerializedName("productName")
    val productName: String?,
    @SerializedName("currency")
    val currency: String?,
    @SerializedName("productId")
    var productId: String?,
    @SerializedName("productMappingId")
    var productMappingId: String?,
    @SerializedName("modeOfOperation")
    var modeOfOperation: String?,
    @SerializedName("isProductDeleted")
    var isProductDeleted: String?
)
