package ie.calronia.api.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import java.util.Date

/**
 * A booked line of a bank account: its date, sign ("+" or "-"), amount and the balance after it.
 * A SEPA direct debit also carries its SEPA type, sequence and date.
 */
@Parcelize
data class StandardTransaction(
    override val date: Date? = null,
    val description: String? = null,
    val sign: String? = null,
    val amount: String? = null,
    val balance: String? = null,
    val isSepa: Boolean = false,
    val sepaType: String? = null,
    val sepaSeq: String? = null,
    val sepaDate: String? = null
) : Transaction, Parcelable
