/*
 * Models a Gson-deserialized application submission result that extends FinResponse and derives
 * the IBAN, open24 number and hold status from nested application data. Gson fills the lateinit
 * fields by reflection and leaves them unset when the JSON omits their keys, so each getter checks
 * isInitialized first and yields null or false instead of throwing.
 */
package ie.calronia.api.models.responses.finacle

import com.google.gson.annotations.SerializedName

class FinSubmitResponse: FinResponse() {
    @SerializedName("applicationDetails")
    lateinit var applicationDetails: FinApplicationDetails

    val IBANNumber: String?
        get() {
            return when {
                ::applicationDetails.isInitialized -> {
                    applicationDetails.applicationData.accountIBAN
                }
                else -> null
            }
        }

    val open24Number: String?
        get() {
            return when {
                ::applicationDetails.isInitialized -> {
                    applicationDetails.applicationData.open24Number1
                }
                else -> null
            }
        }

    val isOnHold: Boolean
        get() {
            if (::applicationDetails.isInitialized &&
                applicationDetails.applicationData.hasHoldFlag()
            ) {
                // Case-insensitive match: a holdFlag of "y" or "Y" means on hold, and any other
                // value, such as "N", gives false.
                return "Y" == applicationDetails.applicationData.holdFlag.uppercase()
            }
            return false
        }

    class FinApplicationDetails {
        @SerializedName("applicationData")
        lateinit var applicationData: FinApplicationData
    }

    class FinApplicationData {
        @SerializedName("accountIBAN")
        var accountIBAN: String? = null

        @SerializedName("holdFlag")
        lateinit var holdFlag: String

        @SerializedName("launchingSection")
        var launchingSection: String? = null

        @SerializedName("open24Number1")
        var open24Number1: String? = null

        fun hasHoldFlag() = ::holdFlag.isInitialized
    }
}
