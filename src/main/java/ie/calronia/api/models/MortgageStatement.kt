package ie.calronia.api.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import java.util.Date

/** A mortgage's statement: balance, arrears, repayment, product and terms, and its BIC and IBAN. */
@Parcelize
data class MortgageStatement(
    val balance: String? = null,
    val arrearsAmount: String? = null,
    val loanStatus: String? = null,
    val branchNsc: String? = null,
    val repayDate: Date? = null,
    val principalInterest: String? = null,
    val insurance: String? = null,
    val totalAmount: String? = null,
    val agreedPayment: String? = null,
    val productType: String? = null,
    val productStartDate: Date? = null,
    val interestRate: String? = null,
    val originalLoanAmount: String? = null,
    val amountIssued: String? = null,
    val openDate: Date? = null,
    val maturityDate: Date? = null,
    val flexiFeatureEndDate: Date? = null,
    val originalTerm: String? = null,
    val remainingTerm: String? = null,
    val trsStatus: String? = null,
    val trsAmount: String? = null,
    val bic: String? = null,
    val iban: String? = null
) : Parcelable
