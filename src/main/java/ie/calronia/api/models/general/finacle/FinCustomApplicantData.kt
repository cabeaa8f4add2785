/*
 * Mutable holder of the applicant's extra answers. Every field except relatedSeniorParty starts as
 * an empty string, so an unanswered field reads as "" rather than null. Only otherContactPref has
 * a helper that builds its value.
 */
package ie.calronia.api.models.general.finacle

/** The applicant's answers beyond the personal details; flags are "Y", "N" or "". */
class FinCustomApplicantData {
    var marketingConsent: String = ""
    var thirdPartyConsent: String = ""
    var mrktAndThrdPrtyContPref: String = ""
    /**
     * setOtherContactPreferences overwrites this whole, so a value set here directly is replaced
     * on its next call.
     */
    var otherContactPref: String = ""
    var sourceOfFunds: String = ""
    var reasonForOpeningAccount: String = ""
    var monthlyLodgements: String = ""
    var usCitizen: String = ""
    var usTaxpayerIdentificationNumber: String = ""
    var nonIrishresident: String = ""
    var otherCountryOfTaxResidence: String = ""
    var otherCountryTaxIdNumber: String = ""
    var motherMaidenName: String = ""
    var industry: String = ""
    var branchId: String = ""
    var branchName: String = ""
    var branchCounty: String = ""
    var relatedSeniorParty: String? = null
    var termsNConditions: String = ""
    var depositGuaranteeScheme: String = ""
    var residentOfIreland: String = ""

    /** Joins the chosen other channels with "|", in a fixed order. */
    fun setOtherContactPreferences(branch: Boolean, fax: Boolean, mail: Boolean, courier: Boolean, post: Boolean) {
        // With branch and post true and the rest false, this gives "Branch|Post", and with all
        // five false it gives "".
        otherContactPref = listOf("Branch" to branch, "Fax" to fax, "Mail" to mail, "Courier" to courier, "Post" to post)
            .filter { it.second }.joinToString("|") { it.first }
    }
}
