package ie.calronia.api.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The details of a current or loan account: its kind, BIC and IBAN, whether the bank holds it for
 * identity documents, and its pending and recent booked transactions.
 */
@Parcelize
data class AccountDetail(
    val accountSubtype: AccountSubtype? = null,
    val bic: String? = null,
    val iban: String? = null,
    val isDocumentUpdateRequired: Boolean = false,
    val pendingTransactions: ArrayList<PendingTransaction>? = null,
    val standardTransactions: ArrayList<StandardTransaction>? = null
) : Parcelable {
    enum class AccountSubtype { CURRENT, VARIABLE_DEPOSIT, FIXED_DEPOSIT, UNKNOWN }
}
