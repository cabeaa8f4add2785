package ie.calronia.api.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import java.util.Date

/** A card payment or lodgement not yet booked on the account. */
@Parcelize
data class PendingTransaction(
    val transactionDate: Date? = null,
    val transactionType: TransactionType? = null,
    val amount: String? = null,
    val description: String? = null
) : Parcelable {
    enum class TransactionType { PENDING, LODGEMENT }
}
