package ie.calronia.api.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import java.util.Date

/**
 * A line of a credit card: purchase and posting dates, the amount in euro and, for a purchase in
 * another currency, that currency, its amount and the rate.
 */
@Parcelize
data class VisaTransaction(
    override val date: Date? = null,
    val postingDate: Date? = null,
    val description: String? = null,
    val sign: String? = null,
    val euroAmount: String? = null,
    val amount: String? = null,
    val currency: String? = null,
    val currencyRate: String? = null
) : Transaction, Parcelable
