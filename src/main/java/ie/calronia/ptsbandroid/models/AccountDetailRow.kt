package ie.calronia.ptsbandroid.models

import android.os.Parcelable
import ie.calronia.api.models.MortgageStatement
import ie.calronia.api.models.PendingTransaction
import ie.calronia.api.models.StandardTransaction
import ie.calronia.api.models.VisaTransaction
import kotlinx.parcelize.Parcelize
import java.util.concurrent.atomic.AtomicLong

private val rowIds = AtomicLong()

/** One row of an account's screen: a booked, pending or Visa line, or the mortgage statement. */
@Parcelize
class AccountDetailRow(
    var standardTransaction: StandardTransaction? = null,
    var pendingTransaction: PendingTransaction? = null,
    var visaTransaction: VisaTransaction? = null,
    var mortgageStatement: MortgageStatement? = null,
    val id: Long = rowIds.incrementAndGet()
) : Parcelable
